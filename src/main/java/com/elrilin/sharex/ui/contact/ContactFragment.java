/*
 * Shows the device's contacts as a paged list grouped under sticky first-letter headers, with
 * search, a select-all box and pull-to-refresh. loadData reads one page of 100 contacts through
 * ContactFetcher and adds it to listContacts, and fetchContact sorts that page and appends header
 * and contact rows to items, a list the adapter shares. Ticking a row or the select-all box posts
 * an AddPathEvent on the EventBus, and the fragment also receives these events to keep row ticks
 * in step. Paging state (currentPage, canLoadMore) moves forward on scroll and is reset by
 * onRefresh, which also empties items and listContacts.
 */
package com.elrilin.sharex.ui.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.base.BaseFragmentSubscriber;
import com.elrilin.sharex.eventbus.AddPathEvent;
import com.elrilin.sharex.eventbus.ClearAllEvent;
import com.elrilin.sharex.module.FileState;
import com.elrilin.sharex.module.Message;
import com.elrilin.sharex.ui.contact.lib.Section;
import com.elrilin.sharex.ui.contact.lib.SectionHeader;
import com.elrilin.sharex.ui.contact.lib.SectionItem;
import com.elrilin.sharex.ui.contact.lib.StickyHeaderItemDecorator;
import com.elrilin.sharex.ui.contact.model.ContactFetcher;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.util.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views are injected by ButterKnife in onViewCreated, so none of the bound fields can be used
 * before that call.
 */
public class ContactFragment extends BaseFragmentSubscriber implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.edtSearch)
    EditText edtSearch;

    @BindView(R.id.checkbox)
    CheckBox checkBoxAll;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.pullToRefresh)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.allContactNumber)
    TextView allContactNumber;

    @BindView(R.id.coverContent)
    LinearLayout coverContent;

    @BindView(R.id.txtNoData)
    TextView txtNoData;

    @BindView(R.id.imgNodata)
    ImageView imgNodata;

    ContactAdapter mContactAdapter;

    /**
     * Flat list of letter headers and contact rows, in display order; the adapter holds the same
     * list object, so changes here show after a notify call.
     */
    ArrayList<Section> items = new ArrayList<>();
    /**
     * Keyed by a contact's index within the page passed to fetchContact, not by its index in
     * items.
     */
    HashMap<Integer, String> letterByContact = new HashMap<>();
    ArrayList<ContactModel> listContacts = new ArrayList<>();
    /**
     * Makes onResume load the first page only once for each fragment instance.
     */
    private Boolean isLoadDataFirst = true;
    /**
     * Static, so it is shared by every instance; while true, onResume does not show the contacts
     * permission dialog.
     */
    public static boolean isDeny = false;
    /**
     * 1-based page number that loadData turns into a read offset.
     */
    int currentPage = 1;
    int pageSize = 100;
    boolean canLoadMore = true;
    /**
     * True only while the select-all box is being changed by code rather than by the user.
     */
    private boolean isAutoCheckAllClick;

    @Override
    public void loadDataFirst() {
        swipeLayout.setRefreshing(true);
        // An empty Observable emits no items and only completes, so onComplete is the only
        // callback that does work here.
        Observable.<Void>empty()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // Sleeps half a second on the calling thread before the empty stream
                        // completes, so loadData starts after that delay. onComplete is observed on
                        // the main thread, so loadData runs there and may touch the views.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(final Void o) {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        loadData();
                    }
                });
    }

    public static ContactFragment newInstance(String str) {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come first, because every later line in this method reads an injected view.
        ButterKnife.bind(this, view);
        // A new list is created before the adapter is built, so the adapter and the fragment share
        // this exact object.
        items = new ArrayList<>();
        isAutoCheckAllClick = false;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mContactAdapter = new ContactAdapter(this, items, letterByContact);
        recyclerView.setAdapter(mContactAdapter);
        mContactAdapter.setOnItemClickListener(onItemClickListener);
        Context context = getContext();
        // Runs when the user ticks or unticks a single contact row.
        mContactAdapter.setOnSelectItemShareListener(new ContactAdapter.ISelectedContactListener() {
            @Override
            public void onSelect(ContactModel contactModel, boolean isAdd) {
                ContactFetcher contactFetcher = new ContactFetcher(context);
                // The contact is posted only if it has a number and its first number is still
                // found in the device contacts; otherwise the list is reloaded.
                if (contactModel.numbers.size() > 0 && contactFetcher.contactExists(contactModel.numbers.get(0).number)) {
                    FileState fileState = new FileState();
                    fileState.type = Message.CONTENT_TYPE.CONTACT;
                    EventBus.getDefault().post(new AddPathEvent(contactModel, isAdd, fileState));
                } else {
                    // A fresh first page replaces the shown one, so no row is listed twice.
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                    showToast(getString(R.string.contact_delete));
                }

                if (!isAdd) {
                    // The flag makes the checked-change listener skip the bulk loop for this
                    // programmatic change, so unticking one contact does not untick or re-post
                    // every contact. It is set only when the box really changes, since only then
                    // does the listener run and reset it.
                    isAutoCheckAllClick = checkBoxAll.isChecked();
                    checkBoxAll.setChecked(false);
                } else {
                    // When the adapter reports every row ticked, the select-all box is ticked too.
                    // The flag is set only if the box is now unchecked, since setChecked(true) on
                    // a ticked box fires no change.
                    if (mContactAdapter.isCheckAll()) {
                        isAutoCheckAllClick = !checkBoxAll.isChecked();
                        checkBoxAll.setChecked(true);
                    }
                }
            }
        });
        // The decorator gets the adapter so it can draw the header of the section at the top of
        // the list.
        StickyHeaderItemDecorator decorator = new StickyHeaderItemDecorator(mContactAdapter);
        decorator.attachToRecyclerView(recyclerView);
        // A user toggle of select-all ticks or unticks each contact row that has a number and
        // posts one AddPathEvent per such contact.
        checkBoxAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isAutoCheckAllClick) {
                for (Section item : items) {
                    // type 1 is a contact row, other types are letter headers
                    if (item.type() == Section.ITEM && item.sectionContactModel().numbers.size() > 0) {
                        item.sectionContactModel().setCheck(buttonView.isChecked());
                        FileState fileState = new FileState();
                        fileState.type = Message.CONTENT_TYPE.CONTACT;
                        EventBus.getDefault().post(new AddPathEvent(item.sectionContactModel(), buttonView.isChecked(), fileState));
                    }
                }
                // Points the adapter's filtered list back at the full items list, so the bulk
                // change shows every row.
                mContactAdapter.listdataFiltered = items;
                mContactAdapter.notifyDataSetChanged();
            }
            // Reset after every change, skipped or not, so the next user toggle runs the bulk loop
            // again.
            isAutoCheckAllClick = false;
        });
        // On first creation listContacts is empty, so this shows a count of 0 until a page loads.
        allContactNumber.setText(getString(R.string.all) + " (" + listContacts.size() + ")");

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // While a query is typed, the select-all box is hidden so select-all cannot
                    // act on a filtered subset; an empty query, typed or cleared by the icon,
                    // brings it back.
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getLifecycleActivity().getDrawable(R.drawable.ic_clear), null);
                    checkBoxAll.setVisibility(View.INVISIBLE);
                } else {
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getLifecycleActivity().getDrawable(R.drawable.ic_search), null);
                    checkBoxAll.setVisibility(View.VISIBLE);
                    allContactNumber.setText(getString(R.string.all) + " (" + listContacts.size() + ")");
                }
                // Filters on every change, including an empty query.
                mContactAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setEventClickDrawable();
        swipeLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (mLayoutManager == null) {
                    return;
                }

                final int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Paging triggers when the last row of the list is visible, until a page comes
                // back empty.
                if (lastItemPosition == mLayoutManager.getItemCount() - 1 && canLoadMore) {
                    // Increased before loadData because loadData computes the offset from it. For
                    // example, page 1 covers offsets 0 to 99, and scrolling to its end moves to
                    // page 2 at offset 100.
                    currentPage++;
                    loadData();
                }
            }
        });
        // The spinner stays on until loadData's observer turns it off.
        swipeLayout.setRefreshing(true);
    }

    /**
     * Sorts the page by the upper-cased first letter of each name only, and appends it to items,
     * continuing the sections already there. Every name must have at least one character because
     * of charAt(0). Returns the page size.
     */
    private int fetchContact(List<ContactModel> listContacts) {
        Collections.sort(listContacts, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel o1, ContactModel o2) {
                return String.valueOf(o1.name.charAt(0)).toUpperCase().compareTo(String.valueOf(o2.name.charAt(0)).toUpperCase());
            }
        });
        String lastLetter = "";
        int sectionPosition = 0;
        // When earlier pages exist, the walk starts from the last letter and section already in
        // items. For example, if page 1 ends in "M" and page 2 starts with "M", no new header is
        // added and the new rows point at the existing "M" header.
        if (items.size() > 0) {
            lastLetter = items.get(items.size() - 1).characterHeader().substring(0, 1);
            sectionPosition = items.get(items.size() - 1).sectionPosition();
        }

        for (int i = 0; i < listContacts.size(); i++) {
            ContactModel contactModel = listContacts.get(i);
            String currentLetter = String.valueOf(contactModel.name.charAt(0)).toUpperCase();
            if (!TextUtils.equals(lastLetter, currentLetter)) {
                lastLetter = currentLetter;
                letterByContact.put(i, lastLetter);
                SectionHeader sectionHeader =
                        new SectionHeader(items.size(), String.valueOf(contactModel.name.charAt(0)).toUpperCase());
                items.add(sectionHeader);
                // The section position is the header's index in items, unique across pages, so
                // every following SectionItem points back to the header of its letter.
                sectionPosition = items.size() - 1;
            }
            contactModel = listContacts.get(i);

            // Contacts whose id is already in the app-wide selection map come back ticked, so
            // selections survive paging and refresh.
            if (XShareApplication.sendSelectedItems.get(contactModel.id) != null) contactModel.setCheck(true);

            SectionItem sectionItem = new SectionItem(sectionPosition, contactModel);
            items.add(sectionItem);
        }
        // A return of 0 (an empty page) is what loadData uses to stop paging.
        return listContacts.size();
    }

    private Observable<Integer> getContactObs(List<ContactModel> listContacts) {
        // defer delays sorting and section building until subscription. That happens on the
        // caller's (main) thread, since items is shared with the adapter that the UI reads.
        return Observable.defer(() -> Observable.just(fetchContact(listContacts)));
    }

    /**
     * The fetch runs on the calling thread, which is the main thread when called from onResume,
     * the scroll listener or onRefresh.
     */
    @Override
    public void loadData() {
        swipeLayout.setRefreshing(true);
        ArrayList<ContactModel> page = new ArrayList<>();
        try {
            ContactFetcher contactFetcher = new ContactFetcher(getLifecycleActivity().getApplicationContext());
            // Offset is pageSize * (currentPage - 1): page 1 reads from 0, page 2 from 100. If the
            // fetch throws, the page is empty and nothing is added.
            page = contactFetcher.fetchAll(pageSize, pageSize * (currentPage - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // listContacts holds every contact loaded since the last refresh.
        listContacts.addAll(page);

        // Subscribing runs fetchContact at once on this thread; the result is then delivered to
        // the main thread.
        getContactObs(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // The empty state depends on every contact loaded since refresh, so an
                        // empty later page leaves the list visible.
                        if (listContacts.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                            imgNodata.setVisibility(View.VISIBLE);
                            coverContent.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                            imgNodata.setVisibility(View.GONE);
                            coverContent.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            allContactNumber.setText(getString(R.string.all) + " (" + listContacts.size() + ")");
                        }
                        // Paging goes on while pages bring contacts; an empty page ends it until
                        // onRefresh.
                        canLoadMore = integer > 0;
                        // Passes the same items list and map again, then redraws the whole list.
                        mContactAdapter.setData(items, letterByContact);
                        mContactAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Expects each row view's tag to hold its ViewHolder, and looks the adapter position up in
     * items.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            Toast.makeText(getContext(), Utils.getString(R.string.you_clicked) + ": " + items.get(position).sectionPosition(), Toast.LENGTH_SHORT).show();
        }
    };

    private void setEventClickDrawable(){
        // tapping the right-hand drawable clears the search text
        edtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP &&
                event.getRawX() >= (edtSearch.getRight() - edtSearch
                    .getCompoundDrawables()[2].getBounds().width())) {
            // Clearing the text also calls onTextChanged with an empty query, which restores the
            // full list and the search icon.
            if (edtSearch.getText().toString().length() > 0) {
                edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getLifecycleActivity().getDrawable(R.drawable.ic_search), null);
                edtSearch.setText("");
                checkBoxAll.setVisibility(View.VISIBLE);
            }
            // Only that release is consumed; every other touch returns false so normal editing
            // still works.
            return true;
        }
        return false;
        });
    }

    @Override
    public void onResume() {
        // The permission check does not block loading; the first page is requested either way.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED && !isDeny) {
            super.showPermissionDialog(Utils.getString(R.string.access_to_contact), "contact");
        }

        // Later resumes, such as after the permission dialog closes, do not reload.
        if (isLoadDataFirst) {
            loadData();
            isLoadDataFirst = false;
        }

        super.onResume();
    }

    /**
     * Also receives the events this fragment posts itself. Every row whose contact id matches the
     * event is set to the event's add state and redrawn at its index in the adapter's list.
     */
    @Subscribe
    public void onEvent(AddPathEvent event) {
        List<Section> listdata = mContactAdapter.getListdata();
        for (int i = 0; i < listdata.size(); i++) {
            Section section = listdata.get(i);
            if (section.type() == Section.ITEM && section.sectionContactModel().id.equals(event.getIdentity())) {
                section.sectionContactModel().isCheck = event.isAdd();
                mContactAdapter.notifyItemChanged(i);
            }
        }
    }

    @Subscribe
    public void onEvent(ClearAllEvent clearAllEvent) {
        // Passes a copy, so the handler works on a snapshot of the loaded contacts.
        subscribeClearAllEvent(mContactAdapter, new ArrayList<>(listContacts));
    }

    /**
     * Starts again from page 1 with paging enabled. It empties items and listContacts, so the
     * reload rebuilds every section from the start.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        canLoadMore = true;
        items.clear();
        listContacts.clear();
        loadData();
    }
}
