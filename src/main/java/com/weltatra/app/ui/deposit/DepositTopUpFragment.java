/*
 * A fragment that shows a deposit form for one game account and one bank, both passed in as JSON
 * arguments, and submits the deposit through ParseApi. The user picks online transfer or cash
 * deposit, can copy the game login or bank details to the clipboard, and can attach an image from
 * the gallery or the camera. An image Uri goes to DepositImageTask, whose callback
 * onImageProcessed stores the encoded bytes in stream. The deposit button runs checkInput, wraps
 * stream in a ParseFile if one exists, and calls submitDeposit. onEvent then replaces the progress
 * dialog with a success, error or wait dialog.
 */
package com.weltatra.app.ui.deposit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.Games;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DepositTopUpFragment
        extends AbstractFragment
        implements IRecyclerViewCallback,
        DepositImageTask.IDepositImageCallback,
        View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture from a gallery pick.
     */
    private static final int CAMERA = 1025;
    private static final int SELECT_PICTURE = 1024;

    /**
     * Argument keys whose values are JSON strings, parsed with Games.fromJson and Bank.fromJson in
     * onViewCreated.
     */
    public static final String EXTRA_GAME = "DepositTopUpFragment.Game";
    public static final String EXTRA_BANK = "DepositTopUpFragment.Bank";

    /**
     * Minimum amount accepted by checkInput, read from the cached Parse config when the fragment
     * is constructed; it falls back to 20 if the key is absent.
     */
    private final int depositLimit = ParseConfig.getCurrentConfig().getInt("depositLimit", 20);

    /**
     * Base name for the camera output file and the uploaded ParseFile. No shown code reassigns it,
     * so the Uri built before launching the camera and the one rebuilt in onActivityResult point
     * to the same file.
     */
    private String fileName = "UNKNOWN";

    private ImageButton mMethodOnline;
    private ImageButton mMethodCash;

    private LottieAnimationView mSelectPhoto;
    private LottieAnimationView mSelectCamera;

    private ImageView mImageView;
    private TextInputLayout mDepositAmount;

    private ImageView mGameImageView;
    private TextView mGameName;
    private TextView mGameUserName;
    private TextView mGamePassword;

    private ImageView mBankImageView;
    private TextView mBankName;
    private TextView mAccName;
    private TextView mAccNo;

    private Games myGame;
    private Bank myBank;
    private DepositMethod myDepositMethod;

    /**
     * The image job that is running, if any; it is cancelled before a new one starts and when the
     * fragment detaches.
     */
    private DepositImageTask task;
    /**
     * Encoded image bytes from the last processed image; it stays null until onImageProcessed
     * runs, and checkInput rejects a cash deposit while it is null.
     */
    private ByteArrayOutputStream stream;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_deposit_topup, container, false);

        root.findViewById(R.id.deposit_btn).setOnClickListener(this);
        root.findViewById(R.id.back_btn).setOnClickListener(this);

        root.findViewById(R.id.game_username_copy_btn).setOnClickListener(this);
        root.findViewById(R.id.game_password_copy_btn).setOnClickListener(this);

        root.findViewById(R.id.bank_acc_name_copy_btn).setOnClickListener(this);
        root.findViewById(R.id.bank_acc_no_copy_btn).setOnClickListener(this);

        mGameImageView = root.findViewById(R.id.game_image);
        mGameName = root.findViewById(R.id.game_name);
        mGameUserName = root.findViewById(R.id.game_username);
        mGamePassword = root.findViewById(R.id.game_password);

        mBankImageView = root.findViewById(R.id.bank_image);
        mBankName = root.findViewById(R.id.bank_name);
        mAccName = root.findViewById(R.id.bank_acc_name);
        mAccNo = root.findViewById(R.id.bank_acc_no);

        // Online transfer is the default; the selected state of the two method buttons and
        // myDepositMethod are kept in step here and in onClick.
        mMethodOnline = root.findViewById(R.id.method_online_image);
        mMethodOnline.setOnClickListener(this);
        mMethodOnline.setSelected(true);
        myDepositMethod = DepositMethod.ONLINE_TRANSFER;

        mMethodCash = root.findViewById(R.id.method_cash_image);
        mMethodCash.setOnClickListener(this);

        mSelectPhoto = root.findViewById(R.id.select_photo);
        mSelectPhoto.setOnClickListener(this);

        mSelectCamera = root.findViewById(R.id.select_camera);
        mSelectCamera.setOnClickListener(this);

        mImageView = root.findViewById(R.id.deposit_image);

        mDepositAmount = root.findViewById(R.id.amount_input);

        // Runtime permissions exist only from API 23. Request code 0 has no handler here, so a
        // denial only shows up later, when the camera click finds a permission missing and does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Any missing or unparseable argument finishes the host activity. Past these checks myGame
        // and myBank are non-null, which the copy cases in onClick rely on.
        if (args == null) {
            requireActivity().finish();
            return;
        }

        myGame = Games.fromJson(args.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }

        myBank = Bank.fromJson(args.getString(EXTRA_BANK));
        if (myBank == null) {
            requireActivity().finish();
            return;
        }

        Glide.with(DepositTopUpFragment.this).load(myGame.getIconsUrl()).fitCenter().placeholder(R.mipmap.ic_launcher).into(mGameImageView);
        mGameName.setText(myGame.getGameName());
        mGameUserName.setText(myGame.getUserName());
        mGamePassword.setText(myGame.getPassword());

        Glide.with(DepositTopUpFragment.this).load(myBank.getIconsUrl()).fitCenter().placeholder(R.mipmap.ic_launcher).into(mBankImageView);
        mBankName.setText(myBank.getBankName());
        mAccName.setText(myBank.getAccountName());
        mAccNo.setText(myBank.getAccountNo());
    }

    @Override
    public void onDetach() {
        // Cancelling stops a running image job from calling onImageProcessed, which touches this
        // fragment's views, after the fragment has left its activity.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDetach();
    }

    @Override
    public void onEvent(boolean success, @NonNull EventType eventType, long timeLeft, String errorMsg) {
        // Only DEPOSIT events are handled; every other event type falls through without effect.
        switch (eventType) {
            case DEPOSIT:
                hideAlertDialog();
                // hideAlertDialog has already run above, so the progress dialog from the submit
                // click is gone before either branch shows its own dialog.
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(getString(R.string.dialog_deposit_title, myDepositMethod.getTypeName()));
                    builder.setMessage(R.string.dialog_request_success_content);
                    // The success dialog cannot be cancelled, so OK is the only way out; OK
                    // finishes the activity unless the fragment is detached or being removed.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        if (getActivity() != null && !isRemoving()) {
                            getActivity().finish();
                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // A value of -1 means a plain error whose message is in errorMsg. Any other value
                    // is the remaining wait in milliseconds before another deposit may be sent.
                    if (timeLeft == -1) {
                        showMessageDialog(getString(R.string.dialog_error_title), errorMsg);
                    } else {
                        hideAlertDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(R.string.dialog_time_left_title);
                        // toMinutes truncates and toSeconds gives the whole wait. For example,
                        // timeLeft = 90000 is shown as 90 seconds.
                        builder.setMessage(getString(R.string.dialog_time_left_content,
                                String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT)),
                                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
                        builder.setPositiveButton(android.R.string.ok, null);
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four copy cases set data and title. Every other case leaves both empty, so the
        // check after the switch skips the clipboard.
        String data = "";
        String title = "";

        switch (view.getId()) {
            case R.id.method_online_image:
                // The two method buttons act as a pair of radio buttons: one click selects its
                // method and clears the other.
                mMethodCash.setSelected(false);
                mMethodOnline.setSelected(true);
                myDepositMethod = DepositMethod.ONLINE_TRANSFER;
                break;

            case R.id.method_cash_image:
                mMethodCash.setSelected(true);
                mMethodOnline.setSelected(false);
                myDepositMethod = DepositMethod.CASH_DEPOSIT;
                break;

            case R.id.select_photo: {
                // ACTION_GET_CONTENT wrapped in a chooser lets any app that can return an image
                // answer; the Uri comes back in onActivityResult under SELECT_PICTURE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.title_select_picture)), SELECT_PICTURE);
                break;
            }

            case R.id.select_camera:
                // Without both permissions the click ends silently here; on versions before API 23
                // they are granted at install and the check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }

                // If createImageUri throws, imageUri stays null and the camera is not launched.
                Uri imageUri = null;
                try {
                    imageUri = createImageUri(fileName + ".jpg");
                } catch (IOException ignored) {
                }

                if (imageUri != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full-size photo to this Uri rather
                    // than returning it in the result Intent, which is why the CAMERA result
                    // rebuilds the Uri instead of reading data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA);
                }
                break;

            case R.id.deposit_btn: {
                if (checkInput()) {
                    showProgressDialog(R.string.status_submit);
                    // A reference name is sent only for online transfers; cash deposits pass null.
                    String refCode = myDepositMethod == DepositMethod.ONLINE_TRANSFER ? PreferenceStorage.INSTANCE.getReferenceName() : null;
                    ParseFile parseFile = null;
                    // An image is optional for online transfers, so parseFile may be null here;
                    // for cash deposits checkInput has already required stream.
                    if (stream != null) {
                        parseFile = new ParseFile(fileName + ".jpg", stream.toByteArray());
                    }

                    ParseApi.INSTANCE.submitDeposit(myGame, myDepositMethod, myBank, refCode, parseFile);
                }
                break;
            }

            case R.id.back_btn:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.game_username_copy_btn:
                data = myGame.getUserName();
                title = "User Name " + myGame.getUserName();
                break;

            case R.id.game_password_copy_btn:
                data = myGame.getPassword();
                title = "Password " + myGame.getPassword();
                break;

            case R.id.bank_acc_name_copy_btn:
                data = myBank.getAccountName();
                title = getResources().getString(R.string.tag_bank_acc_name) + " " + myBank.getAccountName();
                break;

            case R.id.bank_acc_no_copy_btn:
                data = myBank.getAccountNo();
                title = getResources().getString(R.string.tag_bank_acc_no) + " " + myBank.getAccountNo();
                break;

        }

        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(title)) {
            copyString(data, title);
        }
    }

    private boolean checkInput() {
        // Rejecting when detached or being removed keeps requireActivity in the dialog code below
        // from throwing.
        if (getActivity() == null || isRemoving()) {
            return false;
        }

        if (myDepositMethod == DepositMethod.CASH_DEPOSIT && stream == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle(getString(R.string.dialog_image_error_title));
            builder.setMessage(R.string.dialog_image_error_content);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.show();
            return false;
        }

        // The old error is cleared first so a value that now passes does not keep a stale message.
        mDepositAmount.setError(null);
        mDepositAmount.clearFocus();
        if (TextUtils.isEmpty(mDepositAmount.getEditText().getText())) {
            mDepositAmount.setError(getString(R.string.error_amount));
            mDepositAmount.requestFocus();
            return false;
        }

        // The value is compared with depositLimit inclusively. With the default limit of 20, an
        // entry of 15 shows the limit error and 20 passes.
        int amount = Integer.parseInt(mDepositAmount.getEditText().getText().toString());
        if (amount < depositLimit) {
            mDepositAmount.setError(getString(R.string.error_deposit_limit, depositLimit));
            mDepositAmount.requestFocus();
            return false;
        }

        // The checked amount is stored on myGame, which is the object passed to submitDeposit.
        myGame.setAmount(amount);
        return true;
    }

    @Override
    public void onItemClick(View view) {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onImageProcessed(Bitmap bitmap, @NonNull ByteArrayOutputStream stream) {
        hideAlertDialog();
        this.stream = stream;
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures are ignored, which leaves any earlier image and
        // stream in place.
        if (resultCode == Activity.RESULT_OK) {
            hideAlertDialog();
            // Any job still running for an earlier image is cancelled, so only the newest image
            // can reach onImageProcessed.
            if (task != null) {
                task.cancel(true);
                task = null;
            }

            switch (requestCode) {
                case SELECT_PICTURE:
                    try {
                        // For a gallery pick the image Uri comes from the result Intent; a null
                        // Uri starts no job and shows no progress dialog.
                        Uri uri = data.getData();
                        if (uri != null) {
                            showProgressDialog(R.string.status_process_image);
                            task = new DepositImageTask(requireActivity(), uri, DepositTopUpFragment.this);
                            task.execute();
                        }
                    } catch (Exception e) {
                        hideAlertDialog();
                        Logger.error("DepositTopUpFragment", e.getMessage(), e);
                    }
                    break;

                case CAMERA:
                    try {
                        showProgressDialog(R.string.status_process_image);
                        // The camera returns no data; the photo sits at the Uri passed as
                        // EXTRA_OUTPUT, rebuilt here from the same fileName.
                        Uri uri = createImageUri(fileName + ".jpg");
                        task = new DepositImageTask(requireActivity(), uri, DepositTopUpFragment.this);
                        task.execute();
                    } catch (Exception e) {
                        hideAlertDialog();
                        Logger.error("DepositTopUpFragment", e.getMessage(), e);
                    }
                    break;
            }
        }
    }

    private Uri createImageUri(@NonNull String filename) throws IOException {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File picturesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(picturesDir, filename);

            imageUri = FileProvider.getUriForFile(
                    requireContext(), requireActivity().getPackageName() + ".fileprovider", file);
        } else {
            // Before API 24 a plain file Uri into the root of shared external storage is used,
            // which relies on the WRITE_EXTERNAL_STORAGE permission requested in onCreateView.
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
        }

        return imageUri;
    }

    private void copyString(String data, String title) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text doubles as the clip label; title is used only for the toast, e.g.
        // "Password abc" becomes "Password abc Copied".
        ClipData clip = ClipData.newPlainText(data, data);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(requireActivity(), title + " Copied", Toast.LENGTH_SHORT).show();
    }
}
