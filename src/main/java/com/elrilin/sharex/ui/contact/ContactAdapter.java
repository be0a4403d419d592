/*
 * Shows contacts in a RecyclerView grouped under letter headers, with a sticky header on top, lets
 * the user tick contacts that have at least one number, and filters the list by name. The full
 * list lives in listdata and the rows on screen come from listdataFiltered; both start as the same
 * list, and the Filter builds a new header-plus-item list that publishResults swaps in. Tick
 * changes are written into the ContactModel and then reported to ISelectedContactListener, so that
 * listener has to be set before any row is tapped.
 */
package com.elrilin.sharex.ui.contact;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.contact.lib.Section;
import com.elrilin.sharex.ui.contact.lib.SectionHeader;
import com.elrilin.sharex.ui.contact.lib.SectionItem;
import com.elrilin.sharex.ui.contact.lib.StickyAdapter;
import com.elrilin.sharex.ui.contact.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> implements Filterable {

    private View.OnClickListener mOnItemClickListener;
    ISelectedContactListener selectedListener;
    /**
     * An independent copy of the caller's letter map, made by a Gson round trip, so changes to the
     * caller's map do not reach it; an empty query restores letterFiltered from it.
     */
    HashMap<Integer, String> headerCharacter;
    /**
     * Starts as the caller's map itself; a non-empty query rebuilds it keyed by the index, among
     * matching contacts, of the first contact under each new letter.
     */
    HashMap<Integer, String> letterFiltered;
    /**
     * Matching contacts from the last non-empty query; its size feeds the counter text.
     */
    ArrayList<ContactModel> listContactModel;
    ArrayList<Section> listdata;
    /**
     * Every position-based method reads this list, so positions always refer to the rows currently
     * shown.
     */
    ArrayList<Section> listdataFiltered;
    ContactFragment contactFragment;
    public ContactAdapter(ContactFragment contactFragment,ArrayList<Section> listdata,HashMap<Integer, String> headerCharacter) {
        this.listdata = listdata;
        this.listdataFiltered = listdata;
        this.letterFiltered = headerCharacter;
        this.contactFragment = contactFragment;
        Gson gson = new Gson();
        this.headerCharacter = gson.fromJson(gson.toJson(headerCharacter),new TypeToken<HashMap<Integer, String>>() {
        }.getType());


    }

    /**
     * Resets the shown list to the full list, so any active filter result is dropped until the
     * filter runs again.
     */
    public void setData(ArrayList<Section> listdata,HashMap<Integer, String> headerCharacter) {
        this.listdata = listdata;
        this.listdataFiltered = listdata;
        this.letterFiltered = headerCharacter;
        Gson gson = new Gson();
        this.headerCharacter = gson.fromJson(gson.toJson(headerCharacter),new TypeToken<HashMap<Integer, String>>() {
        }.getType());
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, not the filtered one, and skips headers and contacts with no numbers.
     * An empty list therefore returns true, and a list with a ticked contact plus an unticked
     * contact with zero numbers also returns true.
     */
    public boolean isCheckAll(){
        for (Section sectionModel:listdata){
            if (sectionModel.type() == Section.ITEM && sectionModel.sectionContactModel().numbers.size() > 0 && !sectionModel.sectionContactModel().isCheck()){
              return false;
            }
        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createViewHolder(parent, Section.HEADER);
    }

    /**
     * Also serves the sticky header through onCreateHeaderViewHolder; any view type not handled by
     * the header branch gets the contact row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types 0 and 2 use the header layout
        if (viewType == Section.HEADER || viewType == 2) {
            return new HeaderViewholder(inflater.inflate(R.layout.item_header_contact, parent, false));
        } else {
            return new ItemViewHolder(inflater.inflate(R.layout.item_contact, parent, false), mOnItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (listdataFiltered.get(position).type()) {
            case Section.HEADER:
                Log.i("DEBUG", "onBindViewHolder " + headerCharacter);
                ((HeaderViewholder) holder).textView.setText(listdataFiltered.get(position).characterHeader());
                break;
            case Section.ITEM:
                // A name over 33 characters is cut to 30 plus "...": a 34-character name shows 30
                // characters and the ellipsis, while a 31 to 33 character name shows in full.
                if (listdataFiltered.get(position).sectionContactModel().name.length() > 33){
                    ((ItemViewHolder) holder).textName.setText(listdataFiltered.get(position).sectionContactModel().name.substring(0,30)+"...");
                }else {
                    ((ItemViewHolder) holder).textName.setText(listdataFiltered.get(position).sectionContactModel().name);
                }

                // Only contacts with a number can be ticked, and only their first number is
                // displayed, cut to 30 characters plus "..." when longer than 30.
                if (listdataFiltered.get(position).sectionContactModel().numbers.size() > 0){
                    ((ItemViewHolder) holder).checkbox.setVisibility(View.VISIBLE);
                    if (listdataFiltered.get(position).sectionContactModel().numbers.get(0).number.length() > 30){
                        ((ItemViewHolder) holder).textNumber.setText(String.valueOf(listdataFiltered.get(position).sectionContactModel().numbers.get(0).number.substring(0,30)+"..."));
                    }else {
                        ((ItemViewHolder) holder).textNumber.setText(String.valueOf(listdataFiltered.get(position).sectionContactModel().numbers.get(0).number));
                    }
                    ((ItemViewHolder) holder).checkbox.setChecked(listdataFiltered.get(position).sectionContactModel().isCheck());
                    ((ItemViewHolder) holder).cardview_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ItemViewHolder) holder).checkbox.setChecked(!((ItemViewHolder) holder).checkbox.isChecked());
                            // The card toggles the checkbox in code, so the checkbox's isPressed
                            // guard below ignores that change and onSelect fires once per card
                            // tap.
                            ContactModel sectionContactModel = listdataFiltered.get(position).sectionContactModel();
                            if (sectionContactModel != null){
                                sectionContactModel.isCheck = (((ItemViewHolder) holder).checkbox.isChecked());
                            }
                            selectedListener.onSelect(sectionContactModel,((ItemViewHolder) holder).checkbox.isChecked());
                        }
                    });
                    ((ItemViewHolder) holder).checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // The guard also ignores the setChecked made while binding, which
                            // would otherwise fire a listener left over from this holder's
                            // previous row.
                            if (compoundButton.isPressed()){
                                ContactModel sectionContactModel = listdataFiltered.get(position).sectionContactModel();
                                if (sectionContactModel != null){
                                    sectionContactModel.isCheck = b;
                                }
                                selectedListener.onSelect(sectionContactModel,b);
                            }
                        }
                    });
                }else {
                    ((ItemViewHolder) holder).checkbox.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).textNumber.setText("");
                }
                
                break;
            // Any other view type shows fixed text.
            default:
                ((HeaderViewholder) holder).textView.setText("Custom header");
                break;
        }
    }
    public ArrayList<Section> getListdata(){
        return listdata;
    }


    public void setOnSelectItemShareListener(ISelectedContactListener selectedListener) {
        this.selectedListener = selectedListener;
    }


    @Override
    public int getItemViewType(int position) {
        return listdataFiltered.get(position).type();
    }

    @Override
    public int getItemCount() {
        return listdataFiltered.size();
    }


    /**
     * For rows built by the filter this is the index of the header's first contact, the same value
     * stored in that header, which is what onBindHeaderViewHolder matches on.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        return listdataFiltered.get (itemPosition).sectionPosition();
    }

    /**
     * Linear scan for the header with that position; if none matches, the holder keeps its
     * previous text.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
        for (Section section: listdataFiltered){
            if (section.type() == Section.HEADER && section.sectionPosition() == headerPosition){
                ((HeaderViewholder) holder).textView.setText(section.characterHeader().toUpperCase());
                break;
        }
        }
    }





    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Each call returns a new Filter; performFiltering runs on the Filter's worker thread and
     * publishResults on the UI thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // The sections to show are only handed over here; publishResults swaps them in on
                // the UI thread.
                ArrayList<Section> shown;
                if (charString.isEmpty()) {
                    shown = listdata;
                    letterFiltered = headerCharacter;
                } else {
                    ArrayList<Section> filteredList = new ArrayList<>();
                    // Only contact rows are tested, with a case-insensitive substring match on the
                    // name; headers are rebuilt afterwards for the matches.
                    for (Section row : listdata) {
                        // match on contact name
                        if (row.type() != Section.HEADER) {
                            if (row.sectionContactModel().name.toLowerCase().contains(charString.toLowerCase()) ) {
                                if (row.sectionContactModel().numbers.size() > 0) {
                                    // A contact with numbers whose id is in the shared selection
                                    // map is marked ticked so the filtered view keeps earlier
                                    // picks; this step never unticks.
                                    if (XShareApplication.sendSelectedItems.get(row.sectionContactModel().id) != null) {
                                        row.sectionContactModel().setCheck(true);
                                    }
                                }
                                filteredList.add(row);
                            }
                        }
                    }

                    // Relies on matches keeping listdata's order, so contacts with the same
                    // upper-cased first letter are adjacent. For matches "anna", "Alex" and "bob":
                    // header A at 0, items anna and Alex with position 0, header B at 2, item bob
                    // with position 2.
                    ArrayList<Section> filteredHeader = new ArrayList<>();
                    listContactModel = new ArrayList<>();
                    letterFiltered = new HashMap<>();
                    String colounLetter = "";
                    int headerPosition = 0;
                    for (int i = 0; i < filteredList.size();i++){
                        ContactModel contactModel = filteredList.get(i).sectionContactModel();
                        String letter = String.valueOf(contactModel.name.charAt(0)).toUpperCase();
                        // TextUtils.equals handles the empty starting value, so the first match
                        // always opens a header.
                        if (!TextUtils.equals(colounLetter,letter)){
                            colounLetter = letter;
                            letterFiltered.put(i,letter);
                            headerPosition = i;
                            filteredHeader.add(new SectionHeader(i,String.valueOf(contactModel.name.charAt(0)).toUpperCase()));
                        }
                        filteredHeader.add(new SectionItem(headerPosition,contactModel));
                        listContactModel.add(contactModel);
                    }


                    shown = filteredHeader;
                    // The counter covers only the filtered contacts and is not updated when the
                    // query is empty. This runs on the filter's worker thread, so the text is
                    // posted to the UI thread.
                    String counter = "All(" + listContactModel.size() + ")";
                    contactFragment.allContactNumber.post(() -> contactFragment.allContactNumber.setText(counter));
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // The shown list changes only here, on the UI thread, together with the refresh.
                listdataFiltered = (ArrayList<Section>) filterResults.values;
                 notifyDataSetChanged();
            }
        };
    }

    /**
     * Called with the contact and its new tick state after isCheck has been updated on the model.
     */
    public interface ISelectedContactListener {
        void onSelect(ContactModel data,boolean isCheck);
    }

    /**
     * Used both for in-list letter headers and for the sticky header.
     */
    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewholder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textName;
        TextView textNumber;
        CardView cardview_contact;
        CheckBox checkbox;

        /**
         * The holder is stored as the view's tag so a shared click listener can find which row was
         * clicked. The listener is the one set at creation time, so setOnItemClickListener only
         * affects holders created after it is called.
         */
        ItemViewHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);

            textName = itemView.findViewById(R.id.textName);
            textNumber = itemView.findViewById(R.id.textNumber);
            cardview_contact = itemView.findViewById(R.id.cardview_contact);
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
