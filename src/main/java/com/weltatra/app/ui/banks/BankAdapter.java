/*
 * Binds a list of Bank rows to item_bank rows in a RecyclerView, showing each bank's icon, name,
 * account name and account number. Clicks on either copy button go straight to the callback with
 * the clicked view. The callback reads the text and its label from the tags set at bind time.
 * updateList swaps in a new list and redraws every row.
 */
package com.weltatra.app.ui.banks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltatra.app.R;
import com.weltatra.app.model.Bank;
import com.weltatra.app.utils.IRecyclerViewCallback;

import java.util.List;

/**
 * One row a bank. The copy buttons carry the text to copy in TAG1 and its label in TAG2.
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.ViewHolder> {

    private final IRecyclerViewCallback callback;
    private final Context context;
    /**
     * Kept as given, not copied. It must not be null, because getItemCount reads its size.
     */
    private List<Bank> bankList;

    public BankAdapter(IRecyclerViewCallback callback, Context context, List<Bank> bankList) {
        this.callback = callback;
        this.context = context;
        this.bankList = bankList;
    }

    public void updateList(List<Bank> bankList) {
        this.bankList = bankList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bank, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Listeners are set once per holder rather than on every bind, because the tags they rely
        // on are refreshed on each bind. The method reference resolves to the View overload of
        // onItemClick.
        holder.accNameCopy.setOnClickListener(callback::onItemClick);
        holder.accNoCopy.setOnClickListener(callback::onItemClick);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Bank bank = bankList.get(position);
        // Glide shows the launcher icon while the URL loads. It replaces any earlier load still
        // pending on a recycled ImageView.
        Glide.with(context).load(bank.getIconsUrl()).fitCenter().placeholder(R.mipmap.ic_launcher).into(holder.image);
        holder.name.setText(bank.getBankName());
        holder.accName.setText(bank.getAccountName());
        holder.accNo.setText(bank.getAccountNo());
        // All four tags are rewritten on every bind, so a recycled row never copies the previous
        // bank's values.
        holder.accNameCopy.setTag(R.id.TAG1, bank.getAccountName());
        holder.accNameCopy.setTag(R.id.TAG2, context.getString(R.string.tag_bank_acc_name));
        holder.accNoCopy.setTag(R.id.TAG1, bank.getAccountNo());
        holder.accNoCopy.setTag(R.id.TAG2, context.getString(R.string.tag_bank_acc_no));
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView accName;
        final TextView accNo;
        final View accNameCopy;
        final View accNoCopy;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.bank_image);
            name = view.findViewById(R.id.bank_name);
            accName = view.findViewById(R.id.bank_acc_name);
            accNo = view.findViewById(R.id.bank_acc_no);
            accNameCopy = view.findViewById(R.id.bank_acc_name_copy_btn);
            accNoCopy = view.findViewById(R.id.bank_acc_no_copy_btn);
        }
    }
}
