/*
 * Shows a paged grid of comment images for an agenda entry, a full-screen swipeable pager that
 * opens when a grid cell is tapped, and a menu action that shares the image currently in the
 * pager. Pages are fetched by queuing ApiCommentsImageTask requests on the shared ManagerTask.
 * CommentsImageListener appends each reply to the fragment's images list, which both adapters
 * share by reference, and it stores the next-page link. The grid's scroll listener and the pager's
 * page-change listener both request more pages, and each has its own guard flag. Full-size pager
 * bitmaps are decoded by BitmapWorkerTask into an LruCache keyed through getCacheID, and
 * shareImage reads only from that cache.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiCommentsImageTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.valreren.app.parser.gson.CommentsImageParser.Image;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import progress.menu.item.ProgressMenuItemHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryCommentsFragment extends Fragment {

    /**
     * Argument keys. The AGENDA_ID value is sent as the request parameter, and the THREAD_ID value
     * is forwarded to every ApiCommentsImageTask.
     */
    public static final String AGENDA_ID = "com.valreren.app.fragment.AGENDA_ID";
    public static final String THREAD_ID = "com.valreren.app.fragment.THREAD_ID";

    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
    CommentsImageListener commentsImageListener = new CommentsImageListener();
    String agendaId;
    String threadId;
    Section section;
    /**
     * Both adapters are created with the fragment object, so with setRetainInstance they and their
     * item lists survive view recreation.
     */
    CommentImageAdapter listAdapter = new CommentImageAdapter(getActivity());
    CommentImagePageAdapter pagerAdapter = new CommentImagePageAdapter();
    TextView noImagesInfo;
    ViewPager viewPager;
    /**
     * A non-null value means the pager is open. It is set on a grid tap and cleared in
     * backPressed. onResume uses it to reopen the pager, and onCreateOptionsMenu uses it to keep
     * the share item hidden when it is null.
     */
    Integer selectedPosition = null;
    GridView gridView;
    private Bitmap defaultBitmap;

    /**
     * Heap limit in kilobytes. For example, a 256 MB heap gives 262144 KB, so cacheSize is 32768
     * KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 8;

    /**
     * Holds full-size pager bitmaps keyed by getCacheID. Entries are only added in
     * BitmapWorkerTask.onPostExecute.
     */
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * The single accumulated result list. setItems passes this same reference to both adapters, so
     * each append is visible to both after a notify.
     */
    ArrayList<Image> images = new ArrayList<>();
    /**
     * Link for the next page. It is null for the first request and is replaced by every successful
     * reply.
     */
    String nextUrl = null;
    /**
     * Set once the loaded count reaches the server's total_count. After that, neither the grid nor
     * the pager requests more pages.
     */
    Boolean finish = false;
    /**
     * Guard for the pager's load-more trigger. It is set before a pager-initiated request and
     * cleared when any reply arrives or when launchTask finds no connection.
     */
    private boolean pagerLoading = false;
    private ShareActionProvider mShareActionProvider;
    private MenuItem item;
    private MenuItem loadingItem;
    private ProgressMenuItemHelper progressHelper;
    /**
     * The image the share action acts on. It tracks the page currently shown in the pager.
     */
    private Image imageShare = null;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.gallery_comment, menu);
        item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);

        // The helper subclass also shows the refresh item while a request is running and hides it
        // when progress stops.
        progressHelper = new ProgressMenuItemHelper(menu, R.id.menu_item_refresh) {
            @Override
            public void startProgress() {
                super.startProgress();
                loadingItem.setVisible(true);
            }

            @Override
            public void stopProgress() {
                super.stopProgress();
                loadingItem.setVisible(false);
            }


        };



        // The share action only makes sense while the pager is open.
        if (selectedPosition == null) {
            item.setVisible(false);
        }

        loadingItem.setVisible(false);

        // Call through to super
        super.onCreateOptionsMenu(menu, inflater);

        // The first request is sent here because progressHelper exists only once the menu is
        // built. With a retained instance, images already loaded are rebound to the grid instead
        // of being fetched again.
        if (images.size() == 0) {
            // The first page is requested with a null url. Later calls pass nextUrl.
            launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), getArguments().getString(AGENDA_ID), null);
        } else {
            listAdapter.setItems(images);
            progressHelper.stopProgress();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void launchTask(CommentsImageListener commentsImageListener, AppEvent currentAppEvent, String param, String url) {

        // When no connection is available, pagerLoading is cleared so a later page change can try
        // again, and the progress item is stopped.
        if (((ValrerenActionBarActivity) getActivity()).existsConnectionOrAlertUser()) {
            progressHelper.startProgress();
            managerTask.addTask(new ApiCommentsImageTask(commentsImageListener, currentAppEvent, param, url, threadId));
            managerTask.launch();
        } else {
            pagerLoading = false;
            progressHelper.stopProgress();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The item is reported as handled even when there is no image to share.
            case R.id.menu_item_share:
                if (imageShare != null)
                    shareImage();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareImage() {

        if (imageShare != null) {
            // Sharing only happens once the full-size bitmap has been decoded into the memory
            // cache. If it is still loading, nothing is shared.
            Bitmap icon = mMemoryCache.get(getCacheID(imageShare.id));
            if (icon != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The cached bitmap is re-encoded as a JPEG at full quality before it is written
                // to a file.
                icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // Write the cached image to a temporary file on external storage so it can be shared
                String dir = Environment.getExternalStorageDirectory() + File.separator + "tmp" + File.separator;
                File dirFile = new File(dir);
                // File.delete removes a directory only when it is empty. The following mkdirs
                // makes sure the directory exists in either case.
                if (dirFile.exists() && dirFile.isDirectory()) {
                    dirFile.delete();
                }
                dirFile.mkdirs();
                // The file is named after the image id, so sharing the same image again replaces
                // the earlier copy.
                String tmpFile = dir + imageShare.id + ".jpg";
                File f = new File(tmpFile);
                if (f.exists())
                    f.delete();

                try {
                    f.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(bytes.toByteArray());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // If writing fails, no chooser is shown.
                    return;
                }

                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                // The event's formatted hashtag is sent as text alongside the image stream.
                share.putExtra(Intent.EXTRA_TEXT, valrerenContext.getCurrentAppEvent().getHashTagFormatted());
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps images, nextUrl, finish, the cache and selectedPosition
        // across configuration changes, while onCreateView rebuilds the views around them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        agendaId = getArguments().getString(AGENDA_ID);
        threadId = getArguments().getString(THREAD_ID);
        // Cleared so sharing does nothing until a page is shown again. initPager sets it once more
        // when the pager reopens.
        imageShare = null;
        View view = View.inflate(getActivity(), R.layout.fragment_gallery_comments, null);
        noImagesInfo = (TextView) view.findViewById(R.id.no_images_info);
        CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);

        gridView = (GridView) view.findViewById(R.id.imagesGrid);
        gridView.setAdapter(listAdapter);

        // Show the empty-state info and section icon when there are no images
        listAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on every notifyDataSetChanged of the grid adapter and switches between the
                // grid and the empty-state info plus section icon.
                if (listAdapter.getCount() > 0) {
                    noImagesInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);

                } else {

                    noImagesInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                    getSection();
                    if (section != null) {

                        // Built-in icons are resolved from a resource map. Other icons are loaded
                        // by BitmapCacheTask, which runs in the background when the icon is not
                        // cached. Tinting is applied here only in the cached branch.
                        if (Section.iconResources.containsKey(section.icon)) {
                            noitemImage.setImageResource(Section.iconResources.get(section.icon));
                            noitemImage.applyColor();
                        } else {
                            BitmapCacheTask task = new BitmapCacheTask(getActivity(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                            if (!task.isCached()) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // A section with an icon URL is tinted with the info text color
                                // only when it is flagged as colored. Otherwise, the app-wide
                                // colored-menu setting applies, except for the custom icon type.
                                if (section.hasIconUrl()) {
                                    if (section.hasColored())
                                        Tools.applyColor(noitemImage, getResources().getColor(R.color.info_text_color));
                                } else {
                                    if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")
                                            && !section.icon.equals("icon_type_custom"))
                                        Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                                }

                            }

                        }
                    }
                }
            }

        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Remembered so onResume can reopen the pager on the same image.
                selectedPosition = i;
                initPager(i);
            }

        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Endless-scroll state. loading starts true, so no request is made until the first
            // batch has grown the item count past previousTotal.
            private int visibleThreshold = 5;
            private int currentPage = 0;
            private int previousTotal = 0;
            private boolean loading = true;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                    }
                }
                // Requests the next page when the last visible row is within visibleThreshold of
                // the end. For example, 30 items, 12 visible and the first visible at index 14
                // gives 18 <= 19, so a request is made. loading then blocks repeats until
                // totalItemCount grows.
                if (!finish && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loading = true;
                    launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), agendaId, nextUrl);
                }
            }
        });
        return view;
    }

    private void initPager(int i) {
        // Each call sets the adapter and page listener again on the same pager, then moves the
        // pager to the tapped position.
        viewPager = (ViewPager) getView().findViewById(R.id.imagesPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                // Load more images when approaching the end of the loaded list
                if (images.size() > 2 && !finish) {
                    // Requests more once the page is within 10 of the end; e.g. 30 loaded images
                    // trigger from position 20. pagerLoading stops further page changes in that
                    // range from launching another task until the pending reply arrives.
                    if (position >= images.size() - 10 && !pagerLoading) {
                        pagerLoading = true;
                        launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), agendaId, nextUrl);

                    }
                }
                // Keeps the share target on whichever page has just been selected.
                imageShare = images.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setVisibility(View.VISIBLE);
        // Shows the share action while the pager is visible.
        item.setVisible(true);
        viewPager.setCurrentItem(i);

        // Set directly as well, so the page opened from the grid can be shared without swiping
        // first.
        imageShare=images.get(i);

    }

    /**
     * Returns false when it only closed the pager, which tells the caller the press was consumed.
     * Returns true when the caller should handle back itself.
     */
    public boolean backPressed() {
        boolean res = false;
        if (viewPager != null && (viewPager.getVisibility() == View.VISIBLE)) {
            ((View) viewPager).setVisibility(View.GONE);
            item.setVisible(false);
            selectedPosition = null;
        } else
            res = true;
        return res;
    }

    /**
     * Prefixes the image id to build the key for the memory cache, used by both the pager and
     * shareImage.
     */
    private String getCacheID(String id) {
        return "GalleryCommentImageCache_" + id;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the pager at the remembered position, for example after the view is rebuilt
        // around the retained fields.
        if (selectedPosition != null) {
            initPager(selectedPosition);
        }
    }


    /**
     * Receives the API task callbacks. Only onTaskFinished does any work.
     */
    public class CommentsImageListener implements ApiTaskListener {
        @Override
        public void onTaskStarted() {

        }

        @Override
        public void setMessage(String s) {

        }

        @Override
        public void setProgress(int i, int i1) {

        }

        @Override
        public void onTaskFinished(Integer action, Object object, ApiException e) {
            // Cleared on both success and error, so the pager can request again.
            pagerLoading = false;

            if (e == null)
                switch (action) {
                    // Only this action code is handled. Any other action is ignored.
                    case 26:
                        CommentsImageParser parser = (CommentsImageParser) object;

                        // New content is appended without checking for duplicates. Because the
                        // adapters hold this same list, rebinding it only refreshes their
                        // reference.
                        images.addAll(parser.content);
                        listAdapter.setItems(images);
                        pagerAdapter.setItems(images);
                        pagerAdapter.notifyDataSetChanged();

                        // For example, with total_count 45 and pages of 20, 20 and 5, the list
                        // reaches 45 after the third reply and paging stops.
                        if (images.size() >= parser.metadata.total_count)
                            finish = true;

                        nextUrl = parser.metadata.links.next;

                        ((CommentImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        // The progress item is stopped only after a successful reply.
                        progressHelper.stopProgress();

                        break;
                }
            // If a Exeption occurred then launch a dialog explaining it
            else {
                // Connection failures always alert the user. When a connection exists, only
                // ApiGardenWalletException shows the captive-wifi alert, and other API errors are
                // only logged. Without a connection, the no-connection alert is shown.
                Tools.logErrorMessage(e.getClass().toString() + " - "
                        + e.getMessage());
                if (e instanceof FailConnectException) {
                    UITools.alertUser(getActivity(), getString(R.string.error_connecting), true, null, null);
                } else if (Tools.existConnection(getActivity())) {
                    if (e instanceof ApiGardenWalletException)
                        UITools.alertUser(getActivity(), getString(R.string.captive_wifi_error), true, null, null);
                } else {
                    UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                }
            }
        }
    }

    /**
     * Holder design pattern for gridView
     */
    private class CommentImageAdapter extends BaseAdapter {

        /**
         * Replaced by the fragment's images list through setItems.
         */
        ArrayList<Image> images = new ArrayList<>();
        Context context;

        public CommentImageAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            return images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // New rows store their views in a Holder tag. A recycled row reuses that Holder and
            // shows its spinner again because a new download is about to start.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.comment_image_list_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.image);
                holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                holder.loading.setVisibility(View.VISIBLE);
            }

            Image image = (Image) getItem(i);

            // The progress bar is held weakly so the download callback does not keep a recycled
            // row alive. The callback hides the spinner once the list-size image has loaded.
            final WeakReference<ProgressBar> loading = new WeakReference<ProgressBar>(holder.loading);
            // The grid loads the image's list-size URL, while the pager loads its real URL.
            new ImageDownloader().download(image.image.list, holder.photo, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
                @Override
                public void run() {
                    ProgressBar tempProgressBar = loading.get();
                    if (tempProgressBar != null)
                        tempProgressBar.setVisibility(View.GONE);
                }
            });
            return convertView;
        }


        /**
         * Set the list of images shown in the grid
         */
        public void setItems(ArrayList<Image> arrayList) {
            images = arrayList;
        }

        private class Holder {
            public ImageView photo;
            public ProgressBar loading;
        }
    }

    private class CommentImagePageAdapter extends PagerAdapter {

        ArrayList<Image> images = new ArrayList<>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's root view is its own key object, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one page with a zoomable image, its date and its body. created_at is in
            // seconds, so it is multiplied by 1000 for Date's milliseconds.
            View view = getActivity().getLayoutInflater().inflate(R.layout.comment_image_detail_item, null, false);
            Image image = images.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView body = (TextView) view.findViewById(R.id.body);
            ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            date.setText(DateHelper.formatDate(getActivity(), new Date(image.created_at * 1000L), "MMMM dd, y kk:mm", false));

            // The body view is hidden when the text is null or empty.
            if (image.body == null || "".equals(image.body) || image.body.length() == 0)
                body.setVisibility(View.GONE);
            body.setText(image.body);

            // On a cache hit, the bitmap is shown at once. On a miss, a BitmapWorkerTask decodes
            // the real URL, and an AsyncDrawable with no bitmap acts as a placeholder that
            // references the task.
            Bitmap cacheImage = mMemoryCache.get(getCacheID(image.id));
            if (cacheImage != null) {
                imageView.setImageBitmap(cacheImage);
                loading.setVisibility(View.GONE);
            } else {
                final BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(getCacheID(image.id), imageView, loading,
                        mAttacher);
                AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, bitmapWorkerTask);
                imageView.setImageDrawable(asyncDrawable);
                bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.image.real);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of each page layout to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Set the list of images shown in the pager
         */
        public void setItems(ArrayList<Image> arrayList) {
            images = arrayList;
        }

    }

    /**
     * Set and get the section related to this fragment
     */
    protected Section getSection() {
        // Looks the section up lazily by the "section_id" argument, and the last match wins. If
        // nothing matches, section stays null and the search runs again on the next call.
        if (section == null) {
            List<Section> sections = valrerenContext.getSectionManager().getAllSections();
            for (Section section1 : sections) {
                if (section1.id.equals(getArguments().getString("section_id")))
                    section = section1;
            }
        }
        return section;
    }

    /**
     * A placeholder drawable that links an image view to the task decoding its bitmap. It holds
     * the task weakly, so getBitmapWorkerTask returns null once the task has been collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Decodes a pager page's full-size bitmap off the main thread. Views are held through weak
     * references so that pages destroyed by the pager can be collected.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {


        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> loadingWeakReference;
        private final WeakReference<PhotoViewAttacher> photoViewAttacherWeakReference;
        private String data;
        private String id = null;

        public BitmapWorkerTask(String id, ImageView imageView, ProgressBar loading, PhotoViewAttacher mAttcher) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            photoViewAttacherWeakReference = new WeakReference<>(mAttcher);
            loadingWeakReference = new WeakReference<>(loading);
            this.id = id;
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bitmap = null;
            data = param[0];
            try {
                // Decodes a bitmap sampled against a 200dp by 200dp bound. On an IOException, null
                // is returned, so the page keeps its spinner.
                bitmap = BitmapTools.decodeSampledBitmapFromUrl(param[0], Tools.dpToPx(getActivity(), 200), Tools.dpToPx(getActivity(), 200));
                return bitmap;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Nothing happens when decoding failed, and nothing is cached when the page's image
            // view is gone.
            if (imageViewReference != null && bitmap != null) {
                final ImageView tempImageView = imageViewReference.get();
                PhotoViewAttacher mAttcher = photoViewAttacherWeakReference.get();
                ProgressBar loading = loadingWeakReference.get();
                if (tempImageView != null) {
                    tempImageView.setImageBitmap(bitmap);
                    // Caching under the id makes the bitmap available to later instantiateItem
                    // calls and to shareImage.
                    mMemoryCache.put(id, bitmap);

                    // The attacher is updated so zoom and scale are recomputed for the newly set
                    // bitmap.
                    if (mAttcher != null)
                        photoViewAttacherWeakReference.get().update();
                    if (loading != null)
                        loadingWeakReference.get().setVisibility(View.GONE);
                }
            }

        }
    }
}
