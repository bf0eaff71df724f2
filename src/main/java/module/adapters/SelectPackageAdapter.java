/*
 * Lists purchasable packages as rows with a radio button and keeps a single selection among them.
 * A tap on either the radio or the row container runs onViewClick. That method clears the flag on
 * every package, sets it on the tapped one, copies that package's id, price, currency, title and
 * free flag into the adapter's fields, notifies the listener and redraws all rows. Callers read
 * the choice back through getPackageID, getPrice, getItemName, getItemPrice, getCurrency and
 * isFree. setPackageID and setPrice preset the id and price without changing any flag, so the
 * radios do not reflect them.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvitor.R;

import java.util.List;

import module.models.SPackage;

public class SelectPackageAdapter extends RecyclerView.Adapter<SelectPackageAdapter.SectionHolder> {
    /**
     * Holds the selected package id; it starts empty until a click or setPackageID.
     */
    private String lastSelectedPackageId = "";
    /**
     * Price of the last selection, returned by getPrice. It is empty until a click or a setPrice
     * call.
     */
    private String lastSelectedPrice = "";

    /**
     * These mirror the last tapped package. onViewClick fills them through their setters, and they
     * keep their defaults until the first tap.
     */
    private boolean isFree = false;
    private String itemName ="";
    private String itemPrice = "";

    private String currency = "";


    Context context;
    List<SPackage.PackageResult> packageList;
    onClickListener onClickListener;

    public SelectPackageAdapter(Context context, List<SPackage.PackageResult> packageList, onClickListener onClickListener) {
        this.context = context;
        this.packageList = packageList;
        this.onClickListener = onClickListener;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getItemPrice() {

        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position limits holder reuse to the same position; the layout
        // inflated is the same for all.
        return position;
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }


    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.package_item_row, parent, false);

        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {


        SPackage.PackageResult packageResult = packageList.get(position);

        holder.textViewTitle.setText(packageResult.getTitle());
        holder.textViewDes.setText(packageResult.getDescription());


        // Builds the price line from currency, price and days, e.g. "USD", "10" and 30 give "USD
        // 10 for 30 days".
        holder.textViewPrice.setText(packageResult.getCurrency() + " " + packageResult.getPrice() + " for " + packageResult.getDays() + " days");

        // The checked state comes from the model's flag, not from the radio's own toggle, so it
        // stays correct when rows are rebound after notifyDataSetChanged.
        holder.radioSelect.setChecked(packageList.get(position).isFlag());


        holder.radioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The radio routes through onViewClick like the row does, so tapping it also
                // unchecks every other package.
                onViewClick(position);

            }
        });

        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(position);
            }
        });
    }



    /**
     * Only the stored id changes here. No flag is set, so no radio becomes checked and the name,
     * price, currency and free fields keep their values.
     */
    public void setPackageID(String id) {
        this.lastSelectedPackageId = id;
    }
    public void onViewClick(int position) {
        // Clearing every flag first means that after this method exactly the tapped package is
        // flagged. A position outside the list throws from get.
        for (int i = 0; i < packageList.size(); i++) {
            packageList.get(i).setFlag(false);
        }

        packageList.get(position).setFlag(true);

        lastSelectedPackageId = packageList.get(position).getId();
        lastSelectedPrice = packageList.get(position).getPrice();

        setCurrency(packageList.get(position).getCurrency());
        setItemPrice(packageList.get(position).getPrice());
        setItemName(packageList.get(position).getTitle());
        setFree(packageList.get(position).isIsFree());

        // The listener runs after the fields are updated, so it can read the new choice through
        // the getters. It gets only the position.
        if (onClickListener != null) {
            onClickListener.onCategoryClickListener(position);
        }
        // Every row is rebound, not just the tapped one, because the previously checked row must
        // redraw with its cleared flag.
        notifyDataSetChanged();
    }



    public String getPrice() {
        // Concatenating with "" turns a null price into the text "null"; e.g. after setPrice(null)
        // this returns "null".
        return "" + lastSelectedPrice;
    }

    public void setPrice(String price) {
        this.lastSelectedPrice = price;
    }

    public String getPackageID() {
        // As with getPrice, a null id set through setPackageID comes back as the string "null".
        return "" + lastSelectedPackageId;
    }

    public interface onClickListener {
        public void onCategoryClickListener(int position);
    }


    public class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTitle, textViewDes, textViewPrice, textViewListing;
        ImageView imageViewCategory;
        public final LinearLayout listener;

        RadioButton radioSelect;

        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewListing = (TextView) itemView.findViewById(R.id.textViewListing);
            textViewDes = (TextView) itemView.findViewById(R.id.textViewDes);
            textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
            radioSelect = (RadioButton) itemView.findViewById(R.id.radioSelect);


        }
    }
}
