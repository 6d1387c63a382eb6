/*
 * Adapts BaseDiaryFragment to a DiaryWriteActivity host by forwarding the topic id, the creating
 * flag, the entries list and reload requests to that Activity. Each call casts getActivity(), so
 * the fragment must be attached to a DiaryWriteActivity.
 */
package com.raldebex.homework.entries;

import com.raldebex.homework.entries.entries.EntriesEntity;

import java.util.List;

public class BaseDiaryWriteFragment extends BaseDiaryFragment {

    public BaseDiaryWriteFragment() {
    }

    @Override
    public long getTopicId() {
        return ((DiaryWriteActivity) getActivity()).getTopicId();
    }

    @Override
    public void setIsCreating(boolean bool) {
        ((DiaryWriteActivity) getActivity()).setCreating(bool);
    }

    @Override
    public List<EntriesEntity> getEntriesList() {
        return ((DiaryWriteActivity) getActivity()).getEntriesList();
    }

    @Override
    public void updateEntriesList() {
        ((DiaryWriteActivity) getActivity()).loadEntries();
    }
}
