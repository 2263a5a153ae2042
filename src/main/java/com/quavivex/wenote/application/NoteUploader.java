/*
 * Queues notes for upload one at a time, first saving each note as JSON in a content provider row
 * so that unfinished work can be reloaded later. A running job posts any topics that lack a server
 * id, then sends local page images in small batches, swapping each page for the record the server
 * returns and rewriting the stored row after every step. It then reports progress to the server
 * and deletes the row. A failure puts the job back at the head of the queue and retries it ten
 * seconds later on the main-thread handler. After three failures with no successful step in
 * between, the note is marked failed. check() reloads stored rows for the current user once per
 * user id.
 */
package com.quavivex.wenote.application;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elranex.library.util.JSON;
import com.elranex.library.util.LogUtil;
import com.quavivex.wenote.manager.event.NoteChangeEvent;
import com.quavivex.wenote.model.HttpFile;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Topic;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;

public class NoteUploader{
    private static final String TAG = "NoteUploader";
    /**
     * Bound to the main looper; it runs the work posted by check() and the delayed retries.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * The user id whose stored rows were last loaded. It starts at 0 and real ids must be above 0,
     * so the first check() always queries.
     */
    private long mLoadedUser ;
    /**
     * Jobs waiting to run, in order; a failed job is put back at index 0 so it runs before the
     * others.
     */
    private List<UploadJob> mPendingList=new ArrayList<>();
    /**
     * At most one job runs at a time; null means the queue is idle and upload() may start the next
     * job.
     */
    private UploadJob mCurrentJob;
    
    /**
     * Kept in a field so that removeCallbacks can cancel a scheduled retry when upload() is
     * triggered by something else.
     */
    private Runnable mRetryRunnable=()->{
        upload();
    };

    /**
     * Rejects a note whose id is already queued or running, stores it before queueing so it can be
     * recovered, and queues it with needReload false because nothing has been sent yet. The
     * caller's callback gets false on rejection or on a failed save.
     */
    public void upload(Note note, Consumer<Boolean> doneCallback){
        if (hasJob(note)) {
            LogUtil.w("NoteUploader upload job already exist "+printNote(note));
            if (doneCallback!=null) {
                doneCallback.accept(false);
            }
            return;
        }

        // combinePages iterates getPages() without a null check, so an empty list is set here.
        if ((note.getPages()==null)) {
            note.setPages(new ArrayList<HttpFile>());
        }

        // The row Uri returned by insert is later used to rewrite and delete this stored copy.
        Uri noteUri = saveNote(note);
        if (noteUri==null) {
            LogUtil.e("NoteUploader save note error "+printNote(note));
            if (doneCallback!=null) {
                doneCallback.accept(false);
            }
            return;  
        }
        
        UploadJob job=new UploadJob(noteUri,note,doneCallback,false);  
        mPendingList.add(job);
        upload();
    }

    /**
     * Resumes a note already stored at uri. It does no duplicate check, and needReload true makes
     * the job first ask the server which pages already arrived.
     */
    public void upload(Uri uri,Note note, Consumer<Boolean> doneCallback){
        UploadJob job=new UploadJob(uri,note,doneCallback,true);
        mPendingList.add(job);
        upload();
    }


     private Uri saveNote(Note note){
        WenoteApplication app=WenoteApplication.getInstance();
        long currentUserId = app.getCurrentUserId();
        ContentValues values=new ContentValues();
        // user_id lets queryPendingNotes select only the current user's rows.
        values.put("user_id", currentUserId);
        values.put("note_id", note.getId());
        values.put("content", JSON.toJSONString(note));
        Uri uri=Uri.parse("content://com.quavivex.wenote/note");
        return app.getContentResolver().insert(uri,values);
    }

    /**
     * Rewrites only the JSON column; user_id and note_id keep the values set at insert.
     */
    private void updateNote(Uri uri,Note note){
        ContentValues values=new ContentValues();
        values.put("content", JSON.toJSONString(note));
        WenoteApplication.getInstance().getContentResolver().update(uri, values, null,null);
    }

     private void deleteNote(Uri uri){
        WenoteApplication.getInstance().getContentResolver().delete(uri,null,null);
    }

    private String printNote(Note note){
        return "ref:"+note.getId()+" title:"+note.getTitle();
    }

    public boolean hasJob(Note note){
        // Jobs match by note id only, comparing the running job first and then every queued job.
        if (mCurrentJob!=null && mCurrentJob.note.getId()==note.getId()) {
            return true;
        }
        for (UploadJob job:mPendingList){
            if (job.note.getId()==note.getId()) {
                return true;
            }
        }
        return false;
    }

    private void upload(){
        // A job starts right away or one is already running, so a pending delayed retry is no
        // longer needed; this also keeps at most one retry scheduled.
        mHandler.removeCallbacks(mRetryRunnable);
        if(mCurrentJob==null){
            if (!mPendingList.isEmpty()) {
                UploadJob job=mPendingList.remove(0);
                mCurrentJob=job;
                // On success the next queued job starts. On failure retryCount grows, needReload
                // makes the retry fetch the server copy first, and the job is retried after 10000
                // ms. Example: a failure at retryCount 2 makes it 3, so the next start gives up.
                job.start((done)->{
                    mCurrentJob=null;
                    if (done) {
                        upload();    
                    } else {
                        job.retryCount++;
                        job.needReload=true;
                        mPendingList.add(0,job);   
                        mHandler.postDelayed(mRetryRunnable,10*1000);
                    }
                });
            }
        }
    }


    /**
     * Does nothing outside the main process. The query and queue changes are posted to the main
     * handler, so they run on the main thread.
     */
    void check(){
        if (!AppUtil.isMainProcess(WenoteApplication.getInstance())) {
            LogUtil.i("NoteUploader check not main process ignore");
            return;
        }
        mHandler.post(()->{
            List<UploadJob> list=queryPendingNotes();
            LogUtil.i("NoteUploader ---------- check list size:"+list.size()+" user:"+WenoteApplication.getInstance().getCurrentUserId());
            for (UploadJob job: list){
                // Skips rows whose note is already queued or running, for example one added
                // through upload(Note, ...) before this check ran.
                if (hasJob(job.note)) {
                    LogUtil.w("NoteUploader check job already exist "+printNote(job.note));
                    continue;
                }
                mPendingList.add(job);
            }
            upload();
        });    
    }

    private List<UploadJob> queryPendingNotes(){
        List<UploadJob> list=new ArrayList<>();
        WenoteApplication app=WenoteApplication.getInstance();
        long currentUserId = app.getCurrentUserId();
        // An id of 0 or less means no user. The same user as last time yields an empty list, so
        // each user's backlog is loaded only once.
        if (currentUserId>0 && currentUserId!=mLoadedUser) {
            Uri uri=Uri.parse("content://com.quavivex.wenote/note");
            String where="user_id="+currentUserId;
            String[] cols=new String[]{"_id","content"};
            Cursor cursor=app.getContentResolver().query(uri, cols, where, null, null, null);
            if (cursor!=null) {
                try {
                    // Set only after a cursor comes back, so a null cursor lets a later check run
                    // the query again.
                    mLoadedUser=currentUserId;
                    while (cursor.moveToNext()){
                        long dbRef=cursor.getLong(0);
                        String content=cursor.getString(1);
                        // Builds the per-row Uri by appending the row's _id to the table Uri.
                        Uri noteUri = uri.buildUpon().appendPath(String.valueOf(dbRef)).build();
                        Note note=JSON.parseObject(content,Note.class);
                        if (note==null) {
                            LogUtil.e("NoteUploader can not parse note "+content);  
                            continue;
                        }

                        int noteProgress = note.getProgress();
                        // Progress is 1 or 2 once putProgress has succeeded. Rows kept after
                        // giving up hold 2, so they are not retried here.
                        if (noteProgress!=0) {
                            LogUtil.i("NoteUploader check note no need to retry ref:"+note.getId()+" title:"+note.getTitle()+" progress:"+noteProgress);
                            continue;  
                        }                         
                        // A stored note may already have some pages on the server, so the job
                        // reloads the server copy first.
                        list.add(new UploadJob(noteUri,note,null,true));
                    }  
                } finally{
                    cursor.close();
                }
            }
        }
        return list;
    }

    
    /**
     * Holds one note's upload state. Each step ends by calling the queue's callback exactly once,
     * while doneCallback reaches the original caller at most once.
     */
    private class UploadJob{
        private Uri uri; 
        private Note note;
        /**
         * When true, the server copy is fetched before any images are sent.
         */
        private boolean needReload;
        /**
         * Failures since the last successful server step; every success resets it to 0.
         */
        private int retryCount;
        private Consumer<Boolean> doneCallback;

        UploadJob(Uri uri,Note note, Consumer<Boolean> doneCallback,boolean needReload){
            this.uri=uri;
            this.note=note;
            this.doneCallback=doneCallback;
            this.needReload=needReload;
        }
        
        void start(Consumer<Boolean> callback){
            LogUtil.i("NoteUploader start upload "+printNote(note)+" retry:"+retryCount);
            // When giving up, the caller hears false at once, but the queue hears only when the
            // server accepts the failed state. If that report fails, the job is retried with
            // retryCount 4, which still lands here.
            if (retryCount>=3) {
                // give up: mark the note as failed on the server and locally
                putProgress((done)->{
                    if (done) {
                        LogUtil.i("NoteUploader put progress with failed state by max retry");
                        note.setProgress(2);
                        updateNote(uri, note);
                        EventBus.getDefault().post(new NoteChangeEvent());
                    } else {
                        LogUtil.e("NoteUploader put progress failed by max retry");
                    }
                    callback.accept(done);
                },false);
                if (doneCallback!=null) {
                    doneCallback.accept(false);
                    doneCallback=null;
                }
                return;    
            }
            // Topics are posted before images; a failed topic post stops the job before any image
            // is sent.
            List<Topic> pendingTopics=getPendingTopics();
            if (pendingTopics.isEmpty()) {
                uploadImages(callback);
            } else {
                uploadTopics(pendingTopics,callback);    
            }
            
        }

        void putProgress(Consumer<Boolean> callback,boolean done){
            // Sends status 1 for done and 2 for failed; success is judged only by a non-empty
            // extra in the response.
            HttpRequest.putNoteProgress(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), done?1:2, 0, (status,extra,content)->{
                callback.accept(!TextUtils.isEmpty(extra));
            });
        }
        
        private List<Topic> getPendingTopics(){
            List<Topic> topics=note.get_topics();
            List<Topic> pendingTopics=new ArrayList<>();
            if (topics!=null) {
                for (Topic t: topics){
                    // An id of 0 means the server has not created the topic yet; the note_comments
                    // topic is never posted from here.
                    if (t.getId()==0 && !TextUtils.equals(t.getTitle(),"note_comments")) {
                        pendingTopics.add(t);                     
                    }
                }
            }
            return pendingTopics;
        }

        private void uploadTopics(List<Topic> topics,Consumer<Boolean> callback){
            for (Topic t: topics){
                LogUtil.i("NoteUploader upload topics ref:"+note.getId()+" "+t.getTitle());  
                // Each topic is linked to the note by its id as a string before it is posted.
                t.setNote_id(Long.toString(note.getId()));
            }    
            HttpRequest.postTopicsListByToken(WenoteApplication.getInstance().getCurrentUserToken(), topics,0, (status,extra,content)->{
                List<Topic> resultList = null;
                if (extra!=null) {
                    resultList = JSON.parseArray(extra, Topic.class);        
                }
                if (resultList==null || resultList.isEmpty()) {
                    LogUtil.e("NoteUploader upload topics error:"+extra);
                    callback.accept(false);
                    return;
                }
                retryCount=0;
                
                List<Topic> oldTopics=note.get_topics();
                if (oldTopics==null) {
                    oldTopics=new ArrayList<>();  
                }
                // Server-assigned topics replace the posted ones: topics that already have an id,
                // and the unposted comments topic, are kept and the reply is appended. The note is
                // saved before the images are sent, so a later retry does not post these topics again.
                List<Topic> merged = oldTopics.stream().filter(t -> t.getId() != 0 || TextUtils.equals(t.getTitle(),"note_comments")).collect(Collectors.toList());
                merged.addAll(resultList);
                note.set_topics(merged);
                updateNote(uri, note);
                uploadImages(callback);
            });    
        }

        private void uploadImages(Consumer<Boolean> callback){
            // getUploaded clears needReload and then calls back here, so the reload runs once per
            // retry.
            if (needReload) {
                getUploaded(callback);
                return;
            }
            List<HttpFile> pendingImages=getPendingImages();
            // Only the first batch of pending pages is sent per request; the rest follow in later
            // rounds.
            List<HttpFile> uploadFiles=getUploadFiles(pendingImages);
            if (uploadFiles.isEmpty()) {
                LogUtil.i("NoteUploader upload none pending images "+printNote(note));
                setUploadDone(callback);
                return;    
            }

            for (HttpFile file: uploadFiles){
                LogUtil.i("NoteUploader upload images ref:"+note.getId()+" "+file.getName());    
            }
            
            // Pending pages hold a local file path in their url; they go up under category "note",
            // field "pages".
            HttpRequest.uploadFilesByToken(WenoteApplication.getInstance().getCurrentUserToken(),"note",note.getId(),"pages",convert(uploadFiles),0, (status,extra,content)->{
                if (extra==null) {
                    LogUtil.e("NoteUploader upload images result null "+printNote(note));  
                    callback.accept(false);
                    return;
                }
                
                List<HttpFile> resultList = JSON.parseArray(extra, HttpFile.class);
                if (resultList==null || resultList.isEmpty()) {
                    LogUtil.i("NoteUploader upload images result empty "+printNote(note));
                    LogUtil.i("NoteUploader upload images result:"+extra);
                    callback.accept(false);
                    return;
                }
                retryCount=0;
                combinePages(resultList,false);

                // Saved after each batch, so a later reload or retry does not send pages that
                // already arrived.
                updateNote(uri, note);

                List<HttpFile> pending=getPendingImages();
                LogUtil.i("NoteUploader upload images done ref:"+note.getId()+" pending:"+pending.size());
                // Loops batch by batch through the async callback until no local page is left,
                // then reports completion.
                if (pending.isEmpty()) {
                    setUploadDone(callback);
                } else {
                    uploadImages(callback);   
                }
            });
        }

        /**
         * Reports progress 1. On success the stored row is deleted, the caller is told true once,
         * and a change event is posted. On failure the row stays, and the false result queues a
         * retry.
         */
        private void setUploadDone(Consumer<Boolean> callback){
            putProgress((done)->{
                if (done) {
                    LogUtil.i("NoteUploader upload note success");
                    retryCount=0;
                    deleteNote(uri);
                    if (doneCallback!=null) {
                        doneCallback.accept(true);  
                        doneCallback=null;
                    }          
                    EventBus.getDefault().post(new NoteChangeEvent());  
                } else {
                    LogUtil.e("NoteUploader set upload done fail "+printNote(note));   
                }
                callback.accept(done);
            },true);    
        }

        /**
         * The url of a pending page is a local path, so it is wrapped as a File.
         */
        private List<File> convert(List<HttpFile> files){
            List<File> list=new ArrayList<>();
            for (HttpFile f : files) {
                list.add(new File(f.getUrl()));  
            }
            return list;
        }

        private List<HttpFile> getUploadFiles(List<HttpFile> files){
            // Takes the first getSize(n) pending pages, in page order.
            int size=getSize(files.size());
            List<HttpFile> list=new ArrayList<>();
            for (int i=0;i<size;i++){
                list.add(files.get(i));
            }
            return list;    
        }

        // pages whose url is still a local path
        private List<HttpFile> getPendingImages(){
            List<HttpFile> pendingFiles=new ArrayList<>();
            List<HttpFile> pages = note.getPages();
            if (pages!=null) {
                for (HttpFile p:pages){
                    if (!TextUtils.isEmpty(p.getUrl()) && !p.getUrl().startsWith("http")) {
                        pendingFiles.add(p);                            
                    }
                } 
            }
            return pendingFiles;
        }

        /**
         * Replaces only pages that are still local and whose name appears in resultList, keeping
         * page order. Example: local a, remote b, local c with a result for a gives the uploaded
         * a, then b, then local c. With duplicate result names, the last one wins.
         */
        private void combinePages(List<HttpFile> resultList,boolean print){
            Map<String,HttpFile> map=new HashMap<>();
            for (HttpFile file: resultList){
                map.put(file.getName(),file);
            }
            List<HttpFile> pages=new ArrayList<>();
            for (HttpFile file: note.getPages()){
                if (!TextUtils.isEmpty(file.getUrl()) && !file.getUrl().startsWith("http") && map.containsKey(file.getName())) {
                    if (print) {
                        LogUtil.i("NoteUploader combine uploaded ref:"+note.getId()+" "+file.getName());    
                    }
                    pages.add(map.get(file.getName()));
                } else {
                    pages.add(file);   
                }
            }     

            note.setPages(pages);    
        }
        
        /**
         * Fetches the server copy and merges pages already uploaded, so they are not sent again.
         * needReload is cleared even for a null or empty list, so image upload proceeds. A failed
         * fetch leaves it true for the next retry.
         */
        private void getUploaded(Consumer<Boolean> callback){
            HttpRequest.getNoteById(note.getId(),0,(status,extra,content)->{
                if (extra==null) {
                    LogUtil.e("NoteUploader get uploaded result empty "+printNote(note));  
                    callback.accept(false);
                    return;
                }
                Note net = JSON.parseObject(extra, Note.class);
                if (net==null) {
                    LogUtil.e("NoteUploader get uploaded result null "+printNote(note)+" result:"+extra);
                    callback.accept(false);
                    return;
                }

                List<HttpFile> list = net.getPages();
                needReload=false;
                retryCount=0;
                if (list==null) {
                    LogUtil.i("NoteUploader get uploaded list null "+printNote(note));  
                } else if (list.isEmpty()) {
                    LogUtil.i("NoteUploader get uploaded list empty "+printNote(note));  
                } else {
                    combinePages(list,true);
                }
                uploadImages(callback);
                
            });    
        }

        // number of images sent in one upload request
        private int getSize(int libSize){
            // Example: 1 to 3 pending go in one request. Exactly 4 go as 2 then 2. 7 go as 3, then
            // 2 of the remaining 4, then the last 2.
            if (libSize<4) {
                return libSize;    
            } else if (libSize==4) {
                return 2;
            } else {
                return 3;   
            }
        }

    }
}
