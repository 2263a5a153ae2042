/*
 * Shows the pages of the note held by WenoteApplication as a three-column image grid, lets the
 * user reorder, remove and add pictures, and writes the resulting page list back to that note when
 * the screen closes. Images live in mSelectImages, which the grid adapter, the drag helper, the
 * close-click listener, the picker result handler and save all read or replace. In normal mode the
 * list ends with an add tile that cannot be dragged or dropped onto. selectImage checks storage
 * permissions and then strips that tile before opening the picker. The picker result is merged
 * into the list and the tile is appended again.
 */
package com.quavivex.wenote.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.model.Entry;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.selectimage.adapter.SelectedImageAdapter;
import com.quavivex.wenote.selectimage.model.Image;
import com.quavivex.wenote.selectimage.widget.recyclerview.SpaceGridItemDecoration;
import com.quavivex.wenote.util.LogUtil;
import com.quavivex.wenote.util.PreferencesUtil;
import com.quavivex.wenote.util.TDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotePagesEditGridActivity extends BaseActivity implements OnBottomDragListener{
	
	/**
	 * Extra key for the int that picks the mode; a value of -1 turns on isEditMode.
	 */
	public static final String INTENT_RANGE = "INTENT_RANGE";
	public static final String RESULT_CLICKED_ITEM = "RESULT_CLICKED_ITEM";
	public static final int PERMISSION_REQUEST_CODE = 0;
	public static final int SELECT_IMAGE_REQUEST = 17;
	private static final int REQUEST_TO_SELECT_PICTURE = 20;
	private static final int REQUEST_TO_ADD_PICTURE = 21;
	
	private RecyclerView mSelectedImageRv;
	private SelectedImageAdapter mAdapter;
	
	/**
	 * Defaults to 0, so a missing extra leaves isEditMode false.
	 */
	private int range = 0;
	private Note mEditingNote;//正在编辑的日记
	
	private List<Entry<Object, String>> mDataList = new ArrayList<>();
	private Object mOriFilepath;
	private int mOriFileIndex;
	boolean isEditMode = false;
	
	public static Intent createIntent(Context context,int range) {
		return new Intent(context,NotePagesEditGridActivity.class).putExtra(INTENT_RANGE, range);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_pages_edit_grid,NotePagesEditGridActivity.this);
		intent=getIntent();
	  	range = intent.getIntExtra(INTENT_RANGE, range);
	  	if(range == -1){
	  		isEditMode = true;
	  	}
	  	initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		mSelectedImageRv = (RecyclerView) findViewById(R.id.rv_selected_image);
	}

	@Override
	public void initData() {
		tvBaseTitle.setText("添加笔记");
		mEditingNote = WenoteApplication.getInstance().getEditingNote();
		
		initSelectorImage();
		
		// The add tile is appended after the note's pages, so it sits last in the grid.
		if(!isEditMode){
			Image selectImage = new Image();
			selectImage.setObject(R.drawable.icon_tj_1);
			mSelectImages.add(selectImage);
		}
		mDataList.add(new Entry<Object,String>(R.drawable.icon_tj_1, "添加笔记"));
		
		mSelectedImageRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL,
	            false));
		mSelectedImageRv.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));
		mAdapter = new SelectedImageAdapter(this, mSelectImages,
				R.layout.selected_image_item);
		mAdapter.setOnViewElementClickListener(mOnViewElementClickListener);
		mAdapter.setCanClose(!isEditMode);
		mSelectedImageRv.setAdapter(mAdapter);
		
		// Drag reordering is only attached in normal mode, matching setCanClose(!isEditMode)
		// above.
		if(!isEditMode){
			mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);
		}
	}
	
	/**
	 * 初始化正在编辑状态的日记
	 */
	private void initSelectorImage() {
		// Copies each page with a non-empty URL into an Image whose path and thumb path are both
		// the URL. Null or empty-URL pages are skipped, and a null note or page list leaves the
		// grid with only the add tile.
		if(mEditingNote!=null){
			List<HttpFile> httpFiles = mEditingNote.getPages();
			if(httpFiles!=null&&httpFiles.size()>0){
				for (HttpFile httpFile : httpFiles) {
					if(httpFile!=null&&!TextUtils.isEmpty(httpFile.getUrl())){
						mDataList.add(new Entry<Object,String>(httpFile.getUrl(), null));
						Image image = new Image();
						image.setPath(httpFile.getUrl());
						image.setName(httpFile.getName());
						image.setId((int) httpFile.getId());
						image.setThumbPath(httpFile.getUrl());
						mSelectImages.add(image);
					}
				}
			}
		}
	}

	@Override
	public void initEvent() {
		
	}
	
	@Override
	public void onDragBottom(boolean object) {
		if(!object){
			finish();
		}
	}
	
	@Override
	public void finish() {
		// save still runs after super.finish because that call only marks the activity as
		// finishing.
		super.finish();
		save();
	}
	
	private void save() {
		List<HttpFile> httpFiles = new ArrayList<>();
		// Entries whose path is null or empty are left out. Each kept image becomes an HttpFile
		// carrying its URL or local path, id and name, in the current grid order.
		for(Image image:mSelectImages){
			String path = image.getPath();
			if(!TextUtils.isEmpty(path)){
				HttpFile httpFile = new HttpFile();
				httpFile.setUrl(path);
				httpFile.setId(image.getId());
				httpFile.setName(image.getName());
				httpFiles.add(httpFile);
			}
		}
		if(mEditingNote!=null){
			mEditingNote.setPages(httpFiles);
			WenoteApplication.getInstance().setEditingNote(mEditingNote);
		}
		
		// The JSON is written even when no note is being edited, in which case the serialized
		// value is of a null note.
		PreferencesUtil.put(context, "key_editing_note", JSON.toJSONString(mEditingNote));
	}

	/**
	 * Backing list shared with the adapter. In normal mode its last entry is the add tile built
	 * with setObject only, and drag, merge and save logic depend on that position.
	 */
	private ArrayList<Image> mSelectImages = new ArrayList<>();
	/**
	 * Both read and write storage must already be granted to go straight to the picker. Otherwise
	 * both are requested and onRequestPermissionsResult continues.
	 */
	public void selectImage() {
		int sdcardPermission = ContextCompat.checkSelfPermission(this,
				permission.READ_EXTERNAL_STORAGE);
		int cameraPermission = ContextCompat.checkSelfPermission(this,
				permission.WRITE_EXTERNAL_STORAGE);
		if (sdcardPermission == PackageManager.PERMISSION_GRANTED
				&& cameraPermission == PackageManager.PERMISSION_GRANTED) {// 有权限
			startActivity();
		}else{// 没有权限，申请权限。
			ActivityCompat.requestPermissions(this, new String[] {
					permission.READ_EXTERNAL_STORAGE,
					permission.WRITE_EXTERNAL_STORAGE,}, PERMISSION_REQUEST_CODE);
		}
	}
	
	private void startActivity() {
		// Drops the trailing add tile so the picker receives only real images. onActivityResult
		// puts a tile back on both the cancel and the success path.
		if(mSelectImages.size()>0){
			mSelectImages.remove(mSelectImages.size()-1);
		}
		toActivity(SelectImageActivity.createIntent(context, mSelectImages, 30),SELECT_IMAGE_REQUEST,true);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE: {
			// Only the first result, the read permission, is checked. On denial only a toast is
			// shown.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity();
			} else {
				Toast.makeText(this,"选取图片需要存储权限",Toast.LENGTH_SHORT).show();
			}
			return;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick must restore the add tile that startActivity removed, or the grid would
		// lose its add entry.
		if(resultCode!=Activity.RESULT_OK){
			if(requestCode==SELECT_IMAGE_REQUEST){
				Image addImage = new Image();
				addImage.setObject(R.drawable.icon_tj_1);
				mSelectImages.add(addImage);
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		
		switch (requestCode) {
		case SELECT_IMAGE_REQUEST:
			if(data!=null){
				ArrayList<Image> selectedImages= data.getParcelableArrayListExtra("EXTRA_RESULT");
				
				// Example: list [A(http), B, C] with the tile already removed, picker returns [B,
				// D]. A is kept as remote, B stays, C is dropped, D is appended, giving [A, B, D]
				// before the tile is added.
				ArrayList<Image> tempImages = new ArrayList<>();
				for (Image selectImage:mSelectImages) {//移除已取消
					// Every entry's path is dereferenced here, so this relies on the pathless add
					// tile having been removed before launch.
					if(!selectImage.getPath().startsWith("http")){
						boolean isContain = false;
						for(Image selectedImage:selectedImages){
							if(selectImage.getPath().equals(selectedImage.getPath())){
								isContain = true;
								break;
							}
						}
						if(isContain){
							tempImages.add(selectImage);
						}
					}else{
						tempImages.add(selectImage);
					}
				}
				// Images already in the old list are skipped, so a re-selected local image is not
				// duplicated.
				for (Image selectedImage:selectedImages) {//添加新选中的image
					boolean isContain = false;
					for (Image selectImage:mSelectImages) {
						if(selectedImage.getPath().equals(selectImage.getPath())){
							isContain = true;
							break;
						}
					}
					if(!isContain){
						tempImages.add(selectedImage);
					}
				}
				
				mSelectImages = tempImages;
				Image selectImage = new Image();
				selectImage.setObject(R.drawable.icon_tj_1);
				mSelectImages.add(selectImage);
				
				// The list object was replaced, so a fresh adapter is built on it. The old adapter
				// still points at the previous list.
				mAdapter = new SelectedImageAdapter(this, mSelectImages,
						R.layout.selected_image_item);
				mAdapter.setOnViewElementClickListener(mOnViewElementClickListener);
				mAdapter.setCanClose(!isEditMode);
				mSelectedImageRv.setAdapter(mAdapter);
				
				if(!isEditMode){
					mItemTouchHelper.attachToRecyclerView(mSelectedImageRv);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// The last position is the add tile; zero flags make it neither draggable nor
			// swipeable.
			if(viewHolder.getAdapterPosition()==recyclerView.getAdapter().getItemCount()-1){
				return 0;
			}
			int up_down_drag = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
			int left_right_drag = ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
			int up_down_left_right_drag = up_down_drag|left_right_drag;
			int left_right_swipe = ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
            // Grids drag in all four directions and linear lists only vertically. Swipe is always
            // left or right.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                up_down_left_right_drag = up_down_drag|left_right_drag;
            } else {
                up_down_left_right_drag = up_down_drag;
            }
            LogUtil.d("viewHolder="+viewHolder.getItemId()+","+viewHolder.getPosition()+","+up_down_left_right_drag+","+left_right_swipe);
			return makeMovementFlags(up_down_left_right_drag, left_right_swipe);
		}
		
		

        @Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
				RecyclerView.ViewHolder target) {
			LogUtil.i("onMove viewHolder="+viewHolder.getItemId()+","+viewHolder.getAdapterPosition());
			
			//最后add项
			if (target.getAdapterPosition() == recyclerView.getAdapter().getItemCount()-1) {
                return false;
            }
            //原始位置
            int fromPosition = viewHolder.getAdapterPosition();
            //目标位置
            int toPosition = target.getAdapterPosition();
            // Walks the item one slot at a time so the items in between shift by one. Example:
            // from 0 to 3 swaps (0,1), (1,2), (2,3), putting the item at 3 and moving the others
            // back one place.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectImages, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
	    }

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// The list is not changed on swipe, so rebinding brings the swiped item back instead
			// of removing it.
			mAdapter.notifyDataSetChanged();
		}
	});

	private SelectedImageAdapter.OnViewElementClickListener mOnViewElementClickListener = (viewId, image) -> {
		if(R.id.close==viewId){
			// The index is taken before removal so the adapter is told the position the item had.
			int index = mSelectImages.indexOf(image);
			mSelectImages.remove(image);
			mAdapter.notifyItemRemoved(index);
		}
	};
}
