/*
 * Adapter for the note list with a multi-select edit mode keyed by note id. A null mSelectedNotes
 * means edit mode is off; setIsInEditMode creates or drops it, selectAll and toggleSelect change
 * it, and each bound NoteListView reports checkbox changes through mCheckChangeCallback.
 * isSelected answers from the same id list.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.view.NoteListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class NoteListAdapter extends BaseAdapter<Note, NoteListView> {
  private static final String TAG = "TopicCommentAdapter";
  private BaseActivity mActivity;
  private List<Long> mSelectedNotes;
  /**
   * Adds the note id once when checked and removes it when unchecked; bindView passes it to views
   * only while mSelectedNotes is non-null.
   */
  private BiConsumer<Note, Boolean> mCheckChangeCallback = (note, b) -> {
    if(note!=null){
      if(b){
        if (!mSelectedNotes.contains(note.getId())){
          mSelectedNotes.add(note.getId());
        }
      }else{
        mSelectedNotes.remove(note.getId());
      }
    }
  };

  public NoteListAdapter(Activity activity) {
    super(activity);
    mActivity = (BaseActivity) activity;
  }

  @Override
  public NoteListView createView(int viewType, ViewGroup parent) {
    return new NoteListView(mActivity, parent);
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }

  public void setIsInEditMode(boolean isInEditMode){
    if(isInEditMode){
      // Re-entering edit mode keeps any existing selection; leaving it discards the selection
      // entirely.
      mSelectedNotes = mSelectedNotes == null ? new ArrayList<>() : mSelectedNotes;
    }else{
      mSelectedNotes = null;
    }
    notifyDataSetInvalidated();
  }

  public List<Long> getSelectedNotes(){
    return mSelectedNotes;
  }

  public void selectAll(){
    if(mSelectedNotes!=null && list!=null){
      for(Note note:list){
        if(canDelete(note) && !mSelectedNotes.contains(note.getId())){
          mSelectedNotes.add(note.getId());
        }
      }
      notifyDataSetInvalidated();
    }
  }

  public void toggleSelect(long noteId){
    if(mSelectedNotes!=null) {
      if(mSelectedNotes.contains(noteId)){
        // noteId is a primitive long, so it is boxed and removed by value, not by index.
        mSelectedNotes.remove(noteId);
      }else{
        Note note = getNote(noteId);
        if(note!=null && canDelete(note)){
          mSelectedNotes.add(noteId);
        }
      }
      notifyDataSetInvalidated();
    }
  }

  private Note getNote(long noteId){
    if(list!=null){
      for(Note note:list){
        if(note.getId()==noteId){
          return note;
        }
      }
    }
    return null;
  }


  @Override
  public void bindView(int position, NoteListView view) {
    // The callback is set before the base binding runs; outside edit mode the view gets null.
    view.setCheckChangeCallback(mSelectedNotes!=null ? mCheckChangeCallback : null);
    super.bindView(position, view);
  }

  @Override
  public boolean isSelected(int position) {
    if(mSelectedNotes!=null){
      Note note = list!=null ? list.get(position) : null;
      return note!=null && mSelectedNotes.contains(note.getId());
    }
    return false;
  }

  private boolean canDelete(Note note){
    return true;
  }
}
