/*
 * Recycler adapter for notes whose row type depends on the host fragment. MyNotesListFragment and
 * MyNotebookTabFragment get MyNoteViewHolder; NotesListFragment and any other host get
 * NoteViewHolder. Only MyNoteViewHolder rows get the extra setup in setView: under the notebook
 * tab a tap opens the note, elsewhere a checkbox joins a static list in NotesTabActivity that
 * keeps at most one box checked.
 */
package com.quavivex.wenote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.library.base.BaseFragment;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.NotesTabActivity;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;
import com.quavivex.wenote.fragment.MyNotesListFragment;
import com.quavivex.wenote.fragment.NotesListFragment;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.view.MyNoteViewHolder;
import com.quavivex.wenote.view.NoteViewHolder;

public class NoteAdapter extends RecyclerArrayAdapter<Note> {
    private BaseFragment baseFragment;

    public NoteAdapter(BaseFragment baseFragment) {
        super(baseFragment.getContext());
        this.baseFragment = baseFragment;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(final ViewGroup parent, int viewType) {
        if (baseFragment instanceof NotesListFragment) {
            return new NoteViewHolder(baseFragment, parent);
        } else if (baseFragment instanceof MyNotesListFragment) {
            return new MyNoteViewHolder(baseFragment, parent);
        } else if (baseFragment instanceof MyNotebookTabFragment) {
            return new MyNoteViewHolder(baseFragment, parent);
        } else {
            return new NoteViewHolder(baseFragment, parent);
        }
    }

    @Override
    public int getViewType(int position) {
        return -1;
    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        // The superclass binding runs first; setView only layers listeners and checkbox state on
        // top.
        super.OnBindViewHolder(holder, position);
        if (holder instanceof MyNoteViewHolder) {
            final Note note = getItem(position);
            setView(holder, note);
        }
    }

    private void setView(final BaseViewHolder baseViewHolder, final Note note) {
            /*
            设置控件的状态
             */
        CheckBox cbSelect = baseViewHolder.itemView.findViewById(R.id.checkbox2);
        // Under the notebook tab the checkbox is hidden and a tap on the row opens the note by id.
        if (baseFragment instanceof MyNotebookTabFragment) {
            // 笔记本界面
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseFragment.toActivity(NoteActivity.createIntent(baseFragment.getContext(), note.getId()));
                }
            });
            cbSelect.setVisibility(View.GONE);
        } else {
            // 我的笔记选择框
            // 将当前笔记项设置选择框不选中
            cbSelect.setChecked(false);
            // 显示选择框
            cbSelect.setVisibility(View.VISIBLE);
            // 加入集合
            NotesTabActivity.checkBoxList.add(cbSelect);
            // 选择后事件
            cbSelect.setOnClickListener(new View.OnClickListener() {
                // The checkbox was registered in NotesTabActivity.checkBoxList above, which is
                // static and so shared by every row and every adapter using it.
                @Override
                public void onClick(View view) {
                    // 其他选择框都不选中
                    for (CheckBox checkBox : NotesTabActivity.checkBoxList) {
                        // Unchecking every other registered box makes the choice exclusive across
                        // all rows in that shared list.
                        if (!checkBox.equals(view)) {
                            checkBox.setChecked(false);
                        }
                    }
                    // 当前Activity为NotesTabActivity时更新选中状态
                    if (baseFragment.getActivity() instanceof NotesTabActivity) {
                        NotesTabActivity tabActivity = (NotesTabActivity) baseFragment.getActivity();
                        // 判断是否是选中
                        if (((CheckBox) view).isChecked()) {
                            // 选中则改变分享和删除的显示文本
                            tabActivity.setSelectedNoteText(note);
                        } else {
                            // 未选中则改变分享和删除的显示文本
                            tabActivity.setSelectedNoteText(null);
                        }
                    }
                }
            });
        }
    }
}
