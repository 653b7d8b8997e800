package com.valreren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.activity.commentwall.AddPhotoDialogFragment;
import com.valreren.app.activity.commentwall.ImageCommentActivity;
import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.util.Date;

/**
 * The comments of one channel ("thread_id", titled "thread_title") or of one agenda item
 * ("agenda_id"). Pages of 25 are loaded (action 8), older ones when the list is scrolled to its
 * top; a comment is posted with an optional photo (action 9). The photo is picked with
 * AddPhotoDialogFragment, previewed and captioned in ImageCommentActivity, then sent with the
 * next comment. A channel is polled for new comments every 30 seconds while shown.
 */
public class CommentsWallActivity extends ValrerenDrawerActivity implements AddPhotoDialogFragment.Removable {

    private static final int IMAGE_COMMENT = 100;
    private static final long POLL_INTERVAL = 30000L;

    String threadId;
    String agendaId;
    ListView commentsList;
    EditText commentText;
    Button photoButton;
    CommentsListAdapter adapter;
    File imageForSend;
    int page = 0;
    int requestedPage;
    Integer pageCount;
    boolean loading = false;
    Date lastCheck = new Date();
    Handler pollHandler = new Handler();

    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (Tools.existConnection(CommentsWallActivity.this)) {
                managerTask.addTask(new ApiCommentsNewCommentsTask(newCommentsListener, valrerenContext.getCurrentAppEvent(), lastCheck, threadId));
                managerTask.launch();
                lastCheck = new Date();
            }
            pollHandler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };

    /**
     * Polls run without the task fragment, so they show no progress dialog.
     */
    ApiTaskListener newCommentsListener = new ApiTaskListener() {
        @Override
        public void onTaskStarted() {
        }

        @Override
        public void setMessage(String message) {
        }

        @Override
        public void setProgress(int totalItems, int actualItem) {
        }

        @Override
        public void onTaskFinished(Integer action, Object object, ApiException exception) {
            if (object != null) {
                adapter.addItems(((CommentListParser) object).getComments());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        threadId = getIntent().getStringExtra("thread_id");
        agendaId = getIntent().getStringExtra("agenda_id");
        String title = getIntent().getStringExtra("thread_title");
        setTitle(title != null ? title : getString(R.string.comments_wall));

        commentsList = (ListView) findViewById(R.id.comments_list);
        commentText = (EditText) findViewById(R.id.comment_text);
        photoButton = (Button) findViewById(R.id.comment_photo_button);
        adapter = new CommentsListAdapter(this);
        commentsList.setAdapter(adapter);
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                        && !loading && pageCount != null && page < pageCount) {
                    loadPage(page + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The first page is asked for here rather than in onCreate: the task fragment added by the
     * base is attached only once the activity has started.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (grantedAccess && existsConnectionOrAlertUser()) {
            loadPage(1);
        }
    }

    private void loadPage(int pageToLoad) {
        loading = true;
        requestedPage = pageToLoad;
        apiTaskFragment.getCommentsList(valrerenContext.getCurrentAppEvent(), pageToLoad, agendaId, threadId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (grantedAccess && threadId != null) {
            pollHandler.post(pollTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pollHandler.removeCallbacks(pollTask);
    }

    public void addPhoto(View view) {
        AddPhotoDialogFragment.newInstance(imageForSend != null).show(getSupportFragmentManager(), "add_photo");
    }

    public void send(View view) {
        String body = commentText.getText().toString().trim();
        if (body.length() == 0 && imageForSend == null) {
            commentText.setError(getString(R.string.required));
        } else if (existsConnectionOrAlertUser()) {
            apiTaskFragment.sendComment(valrerenContext.getCurrentAppEvent(), body.length() > 0 ? body : null, agendaId, imageForSend, threadId);
        }
    }

    @Override
    public void removeImagePhoto() {
        setImageForSend(null);
    }

    private void setImageForSend(File file) {
        imageForSend = file;
        photoButton.setText(file != null ? R.string.comments_wall_photo_attached : R.string.comments_wall_photo);
    }

    /**
     * A picked or taken photo (any other request) goes to ImageCommentActivity first; its result
     * attaches the photo and puts the caption in the comment box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri photo = data.getData();
        if (requestCode == IMAGE_COMMENT) {
            try {
                setImageForSend(new File(FileUtils.getPathFromURI(this, photo)));
                commentText.setText(data.getStringExtra(ImageCommentActivity.TEXT));
            } catch (Exception e) {
                UITools.alertUser(this, getString(R.string.error_add_image), true, null, null);
            }
        } else {
            Intent intent = new Intent(this, ImageCommentActivity.class);
            intent.putExtra(ImageCommentActivity.URI, photo);
            startActivityForResult(intent, IMAGE_COMMENT);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case 8:
                CommentListParser parser = (CommentListParser) result;
                int before = adapter.getCount();
                adapter.addItems(parser.getComments());
                adapter.notifyDataSetChanged();
                page = requestedPage;
                if (parser.getMetadata() != null) {
                    pageCount = parser.getMetadata().pageCount;
                }
                // The first page scrolls to the newest comment; older pages keep the one in view.
                commentsList.setSelection(page == 1 ? adapter.getCount() - 1 : adapter.getCount() - before);
                break;
            case 9:
                adapter.addItem(((CommentCreateParser) result).getComment());
                adapter.notifyDataSetChanged();
                commentText.setText("");
                setImageForSend(null);
                commentsList.setSelection(adapter.getCount() - 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object result, ApiException apiException) {
        if (action == 8) {
            loading = false;
        }
        super.onTaskFinished(action, result, apiException);
    }

    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException apiException) {
        if (apiException.mustAlertUser()) {
            UITools.alertUser(this, apiException.getMessage(), true, null, null);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_comments_wall;
    }
}
