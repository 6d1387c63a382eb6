package com.raldebex.homework.entries;

import android.support.v4.app.Fragment;

import com.raldebex.homework.entries.entries.EntriesEntity;

import java.util.List;

/**
 * Base for the diary fragments; the host supplies the topic, the creating flag and the topic's
 * entries.
 */
public abstract class BaseDiaryFragment extends Fragment {

    public abstract long getTopicId();

    public abstract void setIsCreating(boolean bool);

    public abstract List<EntriesEntity> getEntriesList();

    public abstract void updateEntriesList();
}
