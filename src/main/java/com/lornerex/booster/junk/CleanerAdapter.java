package com.lornerex.booster.junk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.booster.CleanUpStartActivity;
import com.lornerex.booster.ExtendCheckBoxJunk;
import com.lornerex.booster.ExtendExpandView;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The junk list of the clean-up screen: a storage line, then one group per kind (cache, APKs,
 * Downloads, large files) with a header that checks or unchecks the whole group and expands or
 * collapses it. Every change of the checks shows the checked total as the cleanable size.
 */
public class CleanerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Order of the entries inside each group, read by name from the sort preference.
     */
    public enum SortMode {
        CACHE_SIZE
    }

    private static final int VIEW_STORAGE = 0;
    private static final int VIEW_GROUP = 1;
    private static final int VIEW_ITEM = 2;

    /**
     * One header with its entries. count and total start from the figures the fragment passes.
     */
    private static class Group {
        final int type;
        final int title;
        final List<AppJunkInfo> items = new ArrayList<>();
        int count;
        long total;
        boolean expanded = true;

        Group(int type, int title) {
            this.type = type;
            this.title = title;
        }

        boolean allChecked() {
            for (AppJunkInfo item : items) {
                if (!item.isChecked()) {
                    return false;
                }
            }
            return !items.isEmpty();
        }
    }

    private final CleanUpStartActivity activity;
    private final List<Group> groups = new ArrayList<>();
    /**
     * What is on screen, one entry a row: the storage line (null), a Group or an AppJunkInfo.
     */
    private final List<Object> rows = new ArrayList<>();

    private long storageTotal;
    private long storageFree;
    private long storageMedium;
    private long storageOther;

    public CleanerAdapter(CleanUpStartActivity activity) {
        this.activity = activity;
        groups.add(new Group(AppJunkInfo.TYPE_CACHE, R.string.junk_group_cache));
        groups.add(new Group(AppJunkInfo.TYPE_APK, R.string.junk_group_apk));
        groups.add(new Group(AppJunkInfo.TYPE_DOWNLOAD, R.string.junk_group_download));
        groups.add(new Group(AppJunkInfo.TYPE_LARGE, R.string.junk_group_large));
    }

    /**
     * Replaces the list. The items hold every kind at once; each goes to the group of its type,
     * largest first (CACHE_SIZE is the only order). sortValue is not read: the fragment keeps none.
     */
    public void setItems(Context context, List<AppJunkInfo> items, SortMode sortMode, String sortValue,
                         int apkCount, long apkTotal, int downloadCount, long downloadTotal,
                         int largeCount, long largeTotal, int cacheCount) {
        long cacheTotal = 0;
        for (Group group : groups) {
            group.items.clear();
        }
        for (AppJunkInfo item : items) {
            Group group = groupOf(item.getType());
            if (group != null) {
                group.items.add(item);
                if (item.getType() == AppJunkInfo.TYPE_CACHE) {
                    cacheTotal += item.getSize();
                }
            }
        }
        setFigures(AppJunkInfo.TYPE_CACHE, cacheCount, cacheTotal);
        setFigures(AppJunkInfo.TYPE_APK, apkCount, apkTotal);
        setFigures(AppJunkInfo.TYPE_DOWNLOAD, downloadCount, downloadTotal);
        setFigures(AppJunkInfo.TYPE_LARGE, largeCount, largeTotal);

        Comparator<AppJunkInfo> order = new Comparator<AppJunkInfo>() {
            @Override
            public int compare(AppJunkInfo a, AppJunkInfo b) {
                return Long.compare(b.getSize(), a.getSize());
            }
        };
        for (Group group : groups) {
            Collections.sort(group.items, order);
        }
        refresh();
    }

    /**
     * Sizes in bytes for the storage line: medium is the listed cache, other what is neither that
     * nor free.
     */
    public void setStorageInfo(long total, long free, long medium, long other) {
        storageTotal = total;
        storageFree = free;
        storageMedium = medium;
        storageOther = other;
        if (!rows.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    /**
     * Deletes the file of every checked entry that has one and marks every checked entry cleaned;
     * the cache entries themselves are cleared by the service.
     */
    public void markCleaning() {
        for (Group group : groups) {
            for (AppJunkInfo item : group.items) {
                if (!item.isChecked()) {
                    continue;
                }
                if (item.getPath() != null) {
                    new File(item.getPath()).delete();
                }
                item.setCleaned(true);
            }
        }
    }

    /**
     * Drops the cleaned entries from the list and from their groups' figures.
     */
    public void clearCleaned() {
        for (Group group : groups) {
            Iterator<AppJunkInfo> it = group.items.iterator();
            while (it.hasNext()) {
                AppJunkInfo item = it.next();
                if (item.isCleaned()) {
                    it.remove();
                    group.count--;
                    group.total -= item.getSize();
                }
            }
        }
        refresh();
    }

    private Group groupOf(int type) {
        for (Group group : groups) {
            if (group.type == type) {
                return group;
            }
        }
        return null;
    }

    private void setFigures(int type, int count, long total) {
        Group group = groupOf(type);
        group.count = count;
        group.total = total;
    }

    /**
     * Rebuilds the rows: nothing at all when no group has entries, so the empty view shows.
     */
    private void refresh() {
        rows.clear();
        for (Group group : groups) {
            if (group.items.isEmpty()) {
                continue;
            }
            rows.add(group);
            if (group.expanded) {
                rows.addAll(group.items);
            }
        }
        if (!rows.isEmpty()) {
            rows.add(0, null);
        }
        notifyDataSetChanged();
        showCheckedSize();
    }

    private void showCheckedSize() {
        long checked = 0;
        for (Group group : groups) {
            for (AppJunkInfo item : group.items) {
                if (item.isChecked()) {
                    checked += item.getSize();
                }
            }
        }
        activity.showCleanableSize(checked);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row == null) {
            return VIEW_STORAGE;
        }
        return row instanceof Group ? VIEW_GROUP : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_STORAGE) {
            return new StorageHolder(inflater.inflate(R.layout.booster_junk_storage_row, parent, false));
        }
        if (viewType == VIEW_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.booster_junk_group_row, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.booster_junk_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof StorageHolder) {
            ((StorageHolder) holder).text.setText(activity.getString(R.string.junk_storage_info,
                    MemoryUtils.formatSize(activity, storageMedium),
                    MemoryUtils.formatSize(activity, storageOther),
                    MemoryUtils.formatSize(activity, storageFree),
                    MemoryUtils.formatSize(activity, storageTotal)));
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((Group) row);
        } else {
            ((ItemHolder) holder).bind((AppJunkInfo) row);
        }
    }

    class StorageHolder extends RecyclerView.ViewHolder {
        final TextView text;

        StorageHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.junk_storage_text);
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        final ExtendExpandView expand;
        final TextView title;
        final TextView size;
        final ExtendCheckBoxJunk check;
        Group group;

        GroupHolder(View itemView) {
            super(itemView);
            expand = (ExtendExpandView) itemView.findViewById(R.id.junk_group_expand);
            title = (TextView) itemView.findViewById(R.id.junk_group_title);
            size = (TextView) itemView.findViewById(R.id.junk_group_size);
            check = (ExtendCheckBoxJunk) itemView.findViewById(R.id.junk_group_check);
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.expanded = expand.isChecked();
                    refresh();
                }
            });
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (AppJunkInfo item : group.items) {
                        item.setChecked(check.isChecked());
                    }
                    refresh();
                }
            });
        }

        void bind(Group group) {
            this.group = group;
            expand.setChecked(group.expanded);
            title.setText(activity.getString(group.title, group.count));
            size.setText(MemoryUtils.formatSize(activity, group.total));
            check.setChecked(group.allChecked());
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final ExtendCheckBoxJunk check;
        AppJunkInfo item;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.junk_item_icon);
            name = (TextView) itemView.findViewById(R.id.junk_item_name);
            size = (TextView) itemView.findViewById(R.id.junk_item_size);
            check = (ExtendCheckBoxJunk) itemView.findViewById(R.id.junk_item_check);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setChecked(check.isChecked());
                    // The group header's check follows its entries.
                    refresh();
                }
            });
        }

        void bind(AppJunkInfo item) {
            this.item = item;
            icon.setImageDrawable(item.getIcon());
            name.setText(item.getName());
            size.setText(MemoryUtils.formatSize(activity, item.getSize()));
            check.setChecked(item.isChecked());
        }
    }
}
