/*
 * Shows an org unit's table of contents as a drill-down list. A loader fetches the module tree,
 * and moduleIndexPath records which submodule is open at each level. populateList walks that path
 * from topLevelModules and fills the adapter with a modules header and submodules, then a topics
 * header and the current module's topics. Topics can be checked in multiple-choice mode; while any
 * are checked, the import bar shows and module rows are disabled, and the import button hands the
 * checked topics to a dialog. Back first clears a selection and then pops one level, and the path
 * survives recreation through saved state.
 */
package com.renrilor.binder.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.rest.TableOfContentsLoader;
import com.renrilor.binder.android.rest.data.ContentItem;
import com.renrilor.binder.android.rest.data.ContentModule;
import com.renrilor.binder.android.rest.data.ContentTopic;
import com.renrilor.binder.android.ui.dialog.FetchTopicDetailsDialogFragment;
import com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment;

import java.util.ArrayList;

public class TableOfContentsFragment
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<TableOfContentsLoader.Result> {


    @SuppressWarnings("unused")
    private static final String TAG = TableOfContentsFragment.class.getName();

    /**
     * Bundle keys for arguments and saved state are the fully qualified class name plus a suffix.
     */
    private static final String ARG_ORG_UNIT_ID =
            TableOfContentsFragment.class.getName() + ".ARG_ORG_UNIT_ID";

    private static final String ARG_ORG_UNIT_NAME =
            TableOfContentsFragment.class.getName() + ".ARG_ORG_UNIT_NAME";

    private static final String STATE_MODULE_INDEX_PATH =  TableOfContentsFragment.class.getName() + ".STATE_MODULE_INDEX_PATH";



    /**
     * Creates new instance of TableOfContentsFragment
     *
     * @param orgUnitId   org unit id
     * @param orgUnitName org unit name
     *
     * @return an instance
     */
    public static TableOfContentsFragment createInstance(long orgUnitId, String orgUnitName) {
        // The values travel in the arguments bundle so onCreate can read them back when the system
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ORG_UNIT_ID, orgUnitId);
        bundle.putString(ARG_ORG_UNIT_NAME, orgUnitName);

        TableOfContentsFragment fragment = new TableOfContentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private long orgUnitId;
    private String orgUnitName;

    /**
     * Replaced by a new instance in each onLoadFinished call.
     */
    private TableOfContentsAdapter _adapter;

    @InjectView(R.id.layout_import_buttonbar)
    protected LinearLayout initialLayout;

    /**
     * One index per opened level into the nested module lists. For example, [2, 0] means the first
     * submodule of the third top-level module, and an empty list means the top level.
     */
    private ArrayList<Integer> moduleIndexPath = new ArrayList<>();

    /**
     * Module tree from the last successful load. While it is empty, getCurrentSubModule returns
     * null and populateList leaves the list empty.
     */
    private ArrayList<ContentModule> topLevelModules = new ArrayList<>();


    /**
     * Fragments need a public no-arg constructor so the system can recreate them; values are
     * passed through createInstance instead.
     */
    public TableOfContentsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Requires the arguments bundle that createInstance sets.
        orgUnitId = args.getLong(ARG_ORG_UNIT_ID);
        orgUnitName = args.getString(ARG_ORG_UNIT_NAME);

        if(savedInstanceState != null) {
            // Replaces the empty initial path with the saved one, which populateList reapplies
            // once data reloads.
            moduleIndexPath = savedInstanceState.getIntegerArrayList(STATE_MODULE_INDEX_PATH);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_table_of_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds initialLayout and the two import button clicks; this has to happen before
        // initialLayout is used below.
        ButterKnife.inject(this, view);

        final ListView listView = getListView();
        // Multiple choice lets several topics be checked at once, and the checked positions drive
        // the import bar and whether modules are enabled.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Resources res = getActivity().getResources();
        // Bottom padding combined with clipToPadding off lets the last rows scroll up into the
        // padding instead of being cut off there.
        listView.setPadding(0,
                            0,
                            0,
                            res.getDimensionPixelSize(R.dimen.toc_list_padding_bottom));

        listView.setClipToPadding(false);

        // Hidden at first; setupImportBar shows it once something is checked.
        initialLayout.setVisibility(View.GONE);

        // load the table of contents
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Before data has loaded this falls back to orgUnitName; populateList sets the title again
        // later.
        setActionBarTitle();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment reopens the same submodule once the reload calls
        // populateList.
        outState.putIntegerArrayList(STATE_MODULE_INDEX_PATH, moduleIndexPath);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        final ContentItem item = _adapter.getItem(position);
        // Module rows are enabled only while nothing is checked. Clicking the one at position 3
        // appends index 2 and redraws one level down. A topic click has already toggled its check
        // in the list, so only the import bar needs updating. Headers are disabled and never reach
        // here.
        if(item instanceof ContentModule) {
            // modules follow the header at position 0
            moduleIndexPath.add(position - 1);
            onModuleIndexPathChanged();
        }
        else if(item instanceof ContentTopic) {
            setupImportBar();
        }
    }

    @Override
    public Loader<TableOfContentsLoader.Result> onCreateLoader(int id, Bundle args)
    {
        // Only loader id 0 is used; it fetches contents for orgUnitId.
        return new TableOfContentsLoader(getActivity(), orgUnitId);
    }

    @Override
    public void onLoadFinished(Loader<TableOfContentsLoader.Result> loader, TableOfContentsLoader.Result data)
    {

        // A fresh, empty adapter each time, so when the status is not Success the list stays empty
        // and the empty view shows that status's message.
        _adapter = new TableOfContentsAdapter(getActivity(), R.layout.adapter_toc_module);
        if(data.status == TableOfContentsLoader.Status.Success) {
            // populateList applies the current moduleIndexPath to this new tree, so a restored
            // path must still fit its shape.
            topLevelModules = data.getModules();
            populateList();
        }
        setEmptyText(data);
        setListAdapter(_adapter);
    }

    /**
     * Takes the empty-view message from the result status, so each status can show its own text;
     * it does nothing when the list has no empty view.
     */
    private void setEmptyText(final TableOfContentsLoader.Result data) {
        final View empty = getListView().getEmptyView();
        if(empty != null) {
            setEmptyText(getText(data.status.emptyMessageResId));
            final int padding = getResources().getDimensionPixelOffset(R.dimen.default_view_padding_huge);
            empty.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<TableOfContentsLoader.Result> loader) {
        // Clear the data in the adapter.
        _adapter.clear();
    }

    /**
     * Called by the host on Back; true means the press was consumed. A selection is cleared first,
     * then one drill-down level is popped. It returns false only at the top level with nothing
     * checked.
     */
    public boolean handleBackPressed() {
        if(getCheckedItemCount() != 0) {
            cancelSelection();
            return true;
        }
        if(moduleIndexPath.size() > 0) {
            moduleIndexPath.remove(moduleIndexPath.size() - 1);
            onModuleIndexPathChanged();
            return true;
        }
        return false;
    }

    private void onModuleIndexPathChanged() {
        // Need to do this because when we
        // go "up" a module, we can end up
        // with items checked that are not
        // visible in the adapter anymore
        getListView().clearChoices();

        populateList();
    }

    private void setActionBarTitle() {
        AppCompatActivity act = (AppCompatActivity) getActivity();
        final ActionBar actionBar = act.getSupportActionBar();
        actionBar.setTitle(getActionBarTitle());
    }

    private String getActionBarTitle() {

        // The title follows the deepest opened module; at the top level, or before data loads, the
        // org unit name is used.
        ContentModule module = getCurrentSubModule();
        if(module != null) {
            return module.title;
        }
        return orgUnitName;
    }

    /**
     * Walks moduleIndexPath down the tree. For example, path [1, 0] returns the first submodule of
     * the second top-level module. Returns null for an empty path or when no data is loaded.
     */
    private ContentModule getCurrentSubModule(){
        if(!topLevelModules.isEmpty()) {
            ArrayList<ContentModule> subModules = topLevelModules;
            ContentModule module = null;
            for(Integer i : moduleIndexPath) {
                module = subModules.get(i);
                subModules = module.modules;
            }
            return module;
        }
        return null;
    }

    /**
     * Uses the same walk as getCurrentSubModule, but keeps the child list as well. At the top
     * level, module stays null, so only modules are shown. A module with two submodules and three
     * topics yields 7 rows: header, modules at 1 and 2, header, then topics at 4 to 6. This
     * matches the position - 1 rule in onListItemClick.
     */
    private void populateList() {
        ArrayList<ContentModule> subModules = topLevelModules;
        ContentModule module = null;
        if(!topLevelModules.isEmpty()) {
            for(Integer i : moduleIndexPath) {
                module = subModules.get(i);
                subModules = module.modules;
            }
        }

        // Pauses change notifications so clear and the adds trigger one refresh at the end;
        // notifyDataSetChanged also turns automatic notification back on.
        _adapter.setNotifyOnChange(false);
        _adapter.clear();

        if(!subModules.isEmpty()) {
            _adapter.add(new Header(getString(R.string.table_of_contents_header_modules)));
            _adapter.addAll(subModules);
        }

        if(module != null && !module.topics.isEmpty()) {
            _adapter.add(new Header(getString(R.string.table_of_contents_header_topics)));
            _adapter.addAll(module.topics);
        }

        _adapter.notifyDataSetChanged();

        setActionBarTitle();
        // Recomputes the bar from the checked count and refreshes the rows so module enablement
        // matches it.
        setupImportBar();
    }


    @OnClick(R.id.import_topics)
    public void onClickImportTopics() {
        onTopicsSelected();
    }

    @OnClick(R.id.import_topics_cancel)
    public void onClickImportTopicsCancel() {
        cancelSelection();
    }

    /**
     * Unchecks everything and hides the bar; the refresh re-enables module rows, which depend on
     * the checked count.
     */
    private void cancelSelection() {
        getListView().clearChoices();
        initialLayout.setVisibility(View.GONE);
        _adapter.notifyDataSetChanged();
    }

    private void setupImportBar() {
        // The adapter refresh is needed because module rows' enabled state depends on this same
        // count.
        boolean show = getCheckedItemCount() != 0;
        initialLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        _adapter.notifyDataSetChanged();
    }

    /**
     * getCheckedItemPositions can keep unchecked positions with the value false, so only true
     * entries are counted.
     */
    private int getCheckedItemCount() {
        final SparseBooleanArray checked = getListView().getCheckedItemPositions();
        int count = 0;
        for(int i=0; i<checked.size(); i++) {
            if(checked.valueAt(i)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Collects the checked rows and passes them, with orgUnitId, to the detail-fetching dialog.
     * The cast relies on only topic rows staying checked: a module click clears choices as it
     * descends, and headers and non-File topics are disabled.
     */
    private void onTopicsSelected() {

        final SparseBooleanArray checked = getListView().getCheckedItemPositions();
        ArrayList<ContentTopic> topics = new ArrayList<>();
        for(int i=0; i<checked.size(); i++) {
            if(checked.valueAt(i)) {
                int idx = checked.keyAt(i);
                ContentTopic topic = (ContentTopic) _adapter.getItem(idx);
                topics.add(topic);
            }
        }

        FetchTopicDetailsDialogFragment frag =
                FetchTopicDetailsDialogFragment.createInstance(topics, orgUnitId);

        frag.show(getFragmentManager(), ValidatingLmsHostDialogFragment.class.getName());
    }

    /**
     * List-only item that carries just a title; the adapter treats anything that is neither a
     * module nor a topic as a header.
     */
    private static class Header extends ContentItem {
        public Header(String title) {
            this.title = title;
        }
    }

    /**
     * Entry order defines the view-type ordinals, and getViewTypeCount returns their count, so the
     * ListView keeps a separate recycle pool for each type.
     */
    private enum ViewType {
        Module,
        Topic,
        Header
    }

    /**
     * Inner class so it can call the fragment's getCheckedItemCount and getActivity.
     */
    public class TableOfContentsAdapter extends ArrayAdapter<ContentItem> {

        public TableOfContentsAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getViewTypeCount() {
            return ViewType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewTypeEnum(position).ordinal();
        }

        private ViewType getItemViewTypeEnum(int position) {
            // anything that is neither a module nor a topic is a header
            final ContentItem item = getItem(position);
            if (item instanceof ContentModule) {
                return ViewType.Module;
            } else if(item instanceof ContentTopic) {
                return ViewType.Topic;
            } else {
                return ViewType.Header;
            }
        }

        /**
         * Headers are never enabled, topics only when of type File, and modules only while nothing
         * is checked.
         */
        @Override
        public boolean isEnabled(int position) {
            final ViewType type = getItemViewTypeEnum(position);
            switch(type) {
                case Header:
                    return false;
                case Topic: {
                    ContentTopic topic = (ContentTopic) getItem(position);
                    return topic.getType() == ContentTopic.Type.File;
                }
                case Module:
                    return getCheckedItemCount() == 0;
                default:
                    return false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            final ViewType type = getItemViewTypeEnum(position);
            switch(type) {
                case Topic: {
                    final TopicViewHolder holder;
                    if (convertView != null) {
                        v = convertView;
                        holder = (TopicViewHolder) v.getTag();
                    } else {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        v = inflater.inflate(R.layout.adapter_toc_topic, parent, false);
                        holder = new TopicViewHolder(v);
                        v.setTag(holder);
                    }

                    final ContentTopic item = (ContentTopic) getItem(position);
                    holder.name.setText(item.title);
                    // Mirrors isEnabled so non-File topics are drawn disabled.
                    v.setEnabled(item.getType() == ContentTopic.Type.File);
                    break;
                }
                case Module: {
                    ModuleViewHolder holder;

                    if (convertView != null) {
                        v = convertView;
                        holder = (ModuleViewHolder) v.getTag();
                    } else {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        v = inflater.inflate(R.layout.adapter_toc_module, parent, false);
                        holder = new ModuleViewHolder(v);
                        v.setTag(holder);
                    }

                    final ContentItem item = getItem(position);
                    holder.name.setText(item.title);
                    // Drawn disabled while anything is checked, matching isEnabled; setupImportBar
                    // and cancelSelection refresh the adapter so this is rechecked.
                    v.setEnabled(getCheckedItemCount() == 0);
                    break;
                }
                case Header: {
                    HeaderViewHolder holder;

                    if (convertView != null) {
                        v = convertView;
                        holder = (HeaderViewHolder) v.getTag();
                    } else {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        v = inflater.inflate(R.layout.adapter_toc_header, parent, false);
                        holder = new HeaderViewHolder(v);
                        v.setTag(holder);
                    }

                    final ContentItem header = getItem(position);
                    holder.text.setText(header.title);
                    break;
                }
                default:
                    return null;
            }

            return v;
        }

        /**
         * Kept in the row's tag so the view lookup runs once per inflated row instead of on every
         * bind.
         */
        class ModuleViewHolder {
            @InjectView(R.id.textViewModuleName)
            TextView name;

            public ModuleViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

        class TopicViewHolder {

            @InjectView(R.id.textViewTopicName)
            TextView name;

            public TopicViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

        class HeaderViewHolder {
            @InjectView(R.id.textViewTocHeader)
            TextView text;

            public HeaderViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

    }

}
