/*
 * Shows a section's gallery images as a grid plus a full-screen swipe pager, loading them page by
 * page through an API task into one shared list. The first request starts when the options menu is
 * created, unless a retained instance already holds images. CommentsImageListener appends each
 * page, rebinds both adapters, records the next page URL and sets finish once total_count is
 * reached; the grid scroll listener and the pager's page listener request further pages,
 * coordinated through pageRequested, requestFailed and finish. Full-size pager images are decoded
 * in the background into an LRU memory cache, which the share action reads to write a temporary
 * JPEG.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import android.view.Display;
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
import com.valreren.app.api.ApiGalleryImagesTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.parser.gson.GalleryImagesParser;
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

import progress.menu.item.ProgressMenuItemHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryFragment extends Fragment {

    /**
     * Argument key for the section id; it is read in onCreateView and again when the first page is
     * requested from onCreateOptionsMenu.
     */
    public final static String SECTION_ID = "com.valreren.app.fragment.SECTION_ID";

    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
    CommentsImageListener commentsImageListener = new CommentsImageListener();


    TextView noImagesInfo;
    GridView gridView;
    ViewPager viewPager;
    String sectionId;

    /**
     * Both adapters start with their own empty lists and are pointed at the fragment's images list
     * by setItems once pages arrive.
     */
    GalleryImageAdapter listAdapter = new GalleryImageAdapter(getActivity());
    CommentImagePageAdapter pagerAdapter = new CommentImagePageAdapter();
    /**
     * Index of the image open in the pager, or null while only the grid is shown; onResume reopens
     * the pager at it and onCreateOptionsMenu hides the share item when it is null.
     */
    Integer selectedPosition = null;


    private Bitmap defaultBitmap;

    /**
     * Maximum heap in kilobytes; the cache gets one eighth, e.g. 64 MB gives 65536 KB and a
     * cacheSize of 8192 KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;

    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Reports kilobytes so the unit matches cacheSize; a 1000x1000 ARGB_8888 bitmap is
            // 4,000,000 bytes, counted as 3906, so about two fit in an 8192 KB cache.
            return bitmap.getByteCount() / 1024;
        }
    };

    private MenuItem item;

    private MenuItem loadingItem;

    private ProgressMenuItemHelper progressHelper;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.gallery_comment, menu);
        item = menu.findItem(R.id.menu_item_share);
        loadingItem = menu.findItem(R.id.menu_item_refresh);
        // The subclass ties the refresh item's visibility to the spinner, so the item is shown
        // only while a request is running.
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

        // Share stays hidden until a grid cell opens the pager, which sets selectedPosition.
        if(selectedPosition == null){
            item.setVisible(false);
        }
        loadingItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
        // Because the instance is retained, images can survive a configuration change; an empty
        // list means nothing has loaded yet, so the first page is requested with a null URL,
        // otherwise the kept images are rebound without a request. progressHelper is created
        // above, and launchTask needs it, so this must run before any other request.
        if (images.size() == 0){
            launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(),getArguments().getString(SECTION_ID), null);
        } else {
            listAdapter.setItems(images);
            progressHelper.stopProgress();
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Starts a page request only when a connection exists. pageRequested stays true until
     * onTaskFinished clears it, which keeps the pager listener from requesting the same page
     * twice; a null url asks for the first page, otherwise nextUrl from the previous response.
     */
    private void launchTask(CommentsImageListener commentsImageListener, AppEvent currentAppEvent, String sectionId, String url) {

        // Casts the host activity, so this fragment can only live inside an
        // ValrerenActionBarActivity.
        if(((ValrerenActionBarActivity) getActivity()).existsConnectionOrAlertUser()){
            progressHelper.startProgress();
            pageRequested = true;
            managerTask.addTask(new ApiGalleryImagesTask(commentsImageListener, currentAppEvent, sectionId, url));
            managerTask.launch();

        } else {
            progressHelper.stopProgress();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The share item is always reported as handled, even when no image is selected and nothing
        // is shared.
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                if (imageShare != null)
                    shareImage();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shares only an image whose full-size bitmap is already in mMemoryCache under its cache key;
     * if the pager has not finished decoding it, nothing happens. The bitmap is re-encoded as JPEG
     * at quality 100, written to tmp/<id>.jpg on external storage after removing any earlier file
     * of that name, and sent with the event's formatted hashtag as text. An IOException while
     * writing ends the method without opening the chooser.
     */
    private void shareImage() {

        if (imageShare != null) {
            Bitmap icon = mMemoryCache.get(getCacheID(imageShare.id));

            if (icon != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String dir = Environment.getExternalStorageDirectory() + File.separator + "tmp" + File.separator;
                File dirFile = new File(dir);

                if (dirFile.exists() && dirFile.isDirectory()) {
                    dirFile.delete();
                }
                dirFile.mkdirs();


                String tmpFile = dir + imageShare.id + ".jpg";
                File tmpImageFile = new File(tmpFile);
                if (tmpImageFile.exists()) {
                    tmpImageFile.delete();
                }


                try {
                    tmpImageFile.createNewFile();
                    FileOutputStream fo = new FileOutputStream(tmpImageFile);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpImageFile));
                // The text extra carries the current event's formatted hashtag alongside the image
                // stream.
                share.putExtra(Intent.EXTRA_TEXT, valrerenContext.getCurrentAppEvent().getHashTagFormatted());

                startActivity(Intent.createChooser(share, "Share Image"));

            }
        }


    }

    /**
     * Single list of loaded images; after the first page both adapters hold this same list, so
     * appending to it updates grid and pager together once they are notified.
     */
    ArrayList<GalleryImagesParser.Image> images = new ArrayList<>();
    String nextUrl = null;
    /**
     * Set once the loaded count reaches the server's total_count; from then on neither the grid
     * nor the pager requests more pages.
     */
    Boolean finish = false;
    boolean pageRequested = false;
    /**
     * Set by the listener on a failed request and consumed by the grid scroll listener to allow a
     * retry.
     */
    boolean requestFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps images, nextUrl and the bitmap cache across configuration
        // changes, while views are still rebuilt in onCreateView and onActivityCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    private ShareActionProvider mShareActionProvider;
    private GalleryImagesParser.Image imageShare = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        sectionId = getArguments().getString(SECTION_ID);
        // Reset so share does nothing until the pager is opened on the new view.
        imageShare = null;



        View root = View.inflate(getActivity(), R.layout.fragment_gallery_comments, null);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Point size = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Cell edge is the screen width divided by the column count, e.g. 1080 px over 3 columns
        // gives 360 px; integer division drops any remainder.
        final int width = size.x;
        listAdapter.setImageWidth(width / getResources().getInteger(R.integer.nb_items_gallery));

        View view = getView();

        // The section supplies the empty-state label and icon used below.
        final Section section = (Section)valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);


        noImagesInfo = (TextView) view.findViewById(R.id.no_images_info);
        final CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);


        if (section.empty_label != null && section.empty_label.length() > 0) {
            noImagesInfo.setText(section.empty_label);
        }


        gridView = (GridView) view.findViewById(R.id.imagesGrid);
        gridView.setAdapter(listAdapter);


        final int dashBoardMenuItemColor = getResources().getColor(R.color.dashBoardMenuItemColor);

        // Runs on each notifyDataSetChanged: with items the empty state is hidden; with none it is
        // shown with the section's icon, either a built-in resource tinted by applyColor or an
        // image from iconUrl loaded through BitmapCacheTask.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (listAdapter.getCount() > 0) {
                    noImagesInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                } else {
                    noImagesInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);

                    if (section != null) {

                        if (Section.iconResources.containsKey(section.icon)) {

                            noitemImage.setImageResource(Section.iconResources.get(section.icon));
                            noitemImage.applyColor();

                        } else {
                            BitmapCacheTask task = new BitmapCacheTask(getActivity(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                            // An uncached icon is fetched on the thread pool; the dashboard tint
                            // is applied here only when the icon was already cached.
                            if (!task.isCached()) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // Cached icons are tinted when the section has a colored icon URL,
                                // or when the MENU_ICON_COLORED config flag is on and the icon is
                                // not the custom type.
                                if (section.hasIconUrl() && section.hasColored()) {
                                    Tools.applyColor(noitemImage, dashBoardMenuItemColor);
                                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(noitemImage, dashBoardMenuItemColor);
                                }

                            }
                        }

                    }

                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // Opening a cell sets selectedPosition first so onResume can reopen the same
                // image.
                initPager(position);

            }
        });

        // Endless-scroll listener. loading starts true, so no request is made until the first page
        // arrives and the item total grows past previousTotal.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int visibleThreshold = 5;
            private int currentPage = 0;
            private int previousTotal = 0;
            private boolean loading = true;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // A failed request does not grow the total, so loading would never be cleared;
                // this re-arms the listener so the next scroll retries.
                if (requestFailed) {
                    requestFailed = false;
                    loading = false;
                }

                if (loading) {

                    // A larger total means the pending page has arrived and another may be
                    // requested.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                    }
                }

                // Near the end of the grid: request the next page
                if (!finish && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // Example: 40 items, 12 visible, first visible 24 gives 40 - 12 = 28, which is
                    // at most 24 + 5 = 29, so a request starts and loading blocks more until the
                    // total grows.
                    loading = true;
                    launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), sectionId, nextUrl);

                }

            }

        });

    }

    /**
     * Binds the pager adapter and page listener again on every call, shows the pager over the
     * grid, reveals the share item and selects the tapped image for sharing.
     */
    private void initPager(int position) {
        viewPager = (ViewPager) getView().findViewById(R.id.imagesPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Prefetch while paging: with more than 2 images, landing within the last 10
                // requests the next page, e.g. 30 images and position 20 (20 >= 20) triggers it,
                // unless a request is already in flight.
                if (images.size() > 2) {
                    if (!finish && !pageRequested && pos >= images.size() - 10) {
                        launchTask(commentsImageListener, valrerenContext.getCurrentAppEvent(), sectionId, nextUrl);
                    }
                }
                // Tracks the visible image so share and onResume follow the user's swipes.
                imageShare = images.get(pos);
                selectedPosition = pos;
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

        viewPager.setVisibility(View.VISIBLE);
        item.setVisible(true);
        viewPager.setCurrentItem(position);
        imageShare = images.get(position);

    }

    /**
     * Returns false when it consumed the back press by closing the pager, true when the caller
     * should handle back itself.
     */
    public boolean backPressed() {
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            item.setVisible(false);
            selectedPosition = null;
            return false;
        } else {
            return true;
        }
    }


    /**
     * Grid adapter over the shared image list; cells are squares sized from imageWidth and filled
     * with the list-size photo.
     */
    private class GalleryImageAdapter extends BaseAdapter {

        ArrayList<GalleryImagesParser.Image> images = new ArrayList<>();
        Context context;
        /**
         * Must be set before the first getView, as onActivityCreated does, because it is unboxed
         * into the layout params.
         */
        Integer imageWidth;

        public GalleryImageAdapter(Context context) {
            super();
            this.context = context;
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
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View item_proposal, ViewGroup viewGroup) {

            Holder holder = new Holder();


            // New rows get their square size once; recycled rows keep the size set when they were
            // inflated.
            if (item_proposal == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();


                item_proposal = inflater.inflate(R.layout.comment_image_list_item, null);

                holder.photo = (ImageView) item_proposal.findViewById(R.id.image);
                holder.photo.getLayoutParams().height = imageWidth;
                holder.photo.getLayoutParams().width = imageWidth;



                holder.loading = (ProgressBar) item_proposal.findViewById(R.id.loading);


                item_proposal.setTag(holder);
            } else {
                holder = (Holder) item_proposal.getTag();
                // A recycled row may have had its spinner hidden by an earlier download, so it is
                // shown again before the new one starts.
                holder.loading.setVisibility(View.VISIBLE);
            }


            GalleryImagesParser.Image image = (GalleryImagesParser.Image) getItem(i);

            // Weak reference so the download callback does not keep a discarded row's progress bar
            // alive.
            final WeakReference<ProgressBar> loading = new WeakReference<>(holder.loading);

            ImageDownloader id = new ImageDownloader();

            // Loads the list-size photo into the cell using the gallery list config; the callback
            // hides the spinner only if the progress bar still exists.
            id.download(image.photo.list, holder.photo,valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getGalleryListConfig(), new Runnable() {
                @Override
                public void run() {
                    ProgressBar tempProgressBar = loading.get();
                    if (tempProgressBar != null) {
                        tempProgressBar.setVisibility(View.GONE);
                    }

                }
            });


            return item_proposal;
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> images) {
            this.images = images;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        private class Holder {
            public ImageView photo;
            public ProgressBar loading;
        }
    }

    /**
     * Pager adapter whose pages each show one full image with its title; a cached bitmap is used
     * directly, otherwise a BitmapWorkerTask decodes it.
     */
    private class CommentImagePageAdapter extends PagerAdapter {

        ArrayList<GalleryImagesParser.Image> images = new ArrayList<>();


        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated unattached and added to the container explicitly below.
            final View root = inflater.inflate(R.layout.comment_image_detail_item, null, false);

            GalleryImagesParser.Image image = images.get(position);

            ImageView photo = (ImageView) root.findViewById(R.id.image);
            TextView date = (TextView) root.findViewById(R.id.date);
            TextView body = (TextView) root.findViewById(R.id.body);
            ProgressBar loading = (ProgressBar) root.findViewById(R.id.loading);


            // The attacher adds zoom to the photo and is refreshed when the decoded bitmap arrives
            // later.
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);

            // The body is hidden when the title is empty, though its text is still set.
            if (image.title == null || image.title.length() == 0) {
                body.setVisibility(View.GONE);
            }
            body.setText(image.title);


            // Uses the same cache key as shareImage, so a page shown here becomes shareable once
            // its bitmap is cached.
            Bitmap cacheImage = mMemoryCache.get(getCacheID(image.id));
            if (cacheImage != null) {
                photo.setImageBitmap(cacheImage);
                loading.setVisibility(View.GONE);
            } else {
                // Until decoding ends the view holds an AsyncDrawable with no bitmap that
                // remembers the task; the full-size URL photo.real is decoded.
                final BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(getCacheID(image.id), photo, loading, mAttacher);

                final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(),
                        null, bitmapWorkerTask);
                photo.setImageDrawable(asyncDrawable);
                bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,image.photo.real);
            }

            container.addView(root);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page root must be a RelativeLayout, otherwise this cast throws
            // ClassCastException.
            container.removeView((RelativeLayout) object);
        }

        public void setItems(ArrayList<GalleryImagesParser.Image> images) {
            this.images = images;
        }
    }

    /**
     * Placeholder drawable that keeps only a weak reference to its loading task, so
     * getBitmapWorkerTask returns null once the task has been collected.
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
     * Decodes one full-size image from a URL, sampled toward a 200 dp square, shows it and stores
     * it in mMemoryCache under the key given at construction.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<PhotoViewAttacher> photoViewAttacherWeakReference;
        private final WeakReference<ProgressBar> loadingWeakReference;
        private String id;
        private String data;
        /**
         * Target edge passed to the sampled decode, computed from the activity when the task is
         * created.
         */
        private final int reqSize = Tools.dpToPx(getActivity(), 200);

        public BitmapWorkerTask(String id, ImageView imageView, ProgressBar loading, PhotoViewAttacher mAttacher) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<>(imageView);
            photoViewAttacherWeakReference = new WeakReference<>(mAttacher);
            loadingWeakReference = new WeakReference<>(loading);
            this.id = id;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            // An IOException leaves the result null, and onPostExecute then does nothing, so the
            // spinner stays visible.
            data = params[0];
            Bitmap getBitmap = null;
            try {
                getBitmap = BitmapTools.decodeSampledBitmapFromUrl(data, reqSize, reqSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return getBitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is cached only if the image view is still reachable, so a page dropped
            // before decoding ends leaves nothing cached for sharing.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final PhotoViewAttacher photoViewAttacher = photoViewAttacherWeakReference.get();
                final ProgressBar progressBar = loadingWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    mMemoryCache.put(id, bitmap);
                    if (photoViewAttacher != null) {
                        photoViewAttacherWeakReference.get().update();
                    }
                    if (progressBar != null) {
                        loadingWeakReference.get().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private String getCacheID(String id) {
        // Prefixes image ids so pager lookups, worker stores and shareImage all use one key
        // format.
        return "GalleryCommentImageCache_" + id;
    }


    /**
     * Receives API task results; only onTaskFinished does any work.
     */
    public class CommentsImageListener implements ApiTaskListener {
        @Override
        public void onTaskStarted() {

        }

        @Override
        public void setMessage(String message) {

        }

        @Override
        public void onTaskFinished(Integer action, Object object, ApiException e) {
            // Cleared first on success and failure alike so the pager can request again.
            pageRequested = false;
            if (e == null) {

                switch (action) {
                    // Action 33 is the only code handled; for any other code nothing changes
                    // beyond pageRequested.
                    case 33:
                        GalleryImagesParser images = ((GalleryImagesParser) object);
                        // The local parser shadows the images field, hence the qualified name;
                        // each page is appended to the fragment's list.
                        GalleryFragment.this.images.addAll(images.content);
                        listAdapter.setItems(GalleryFragment.this.images);
                        pagerAdapter.setItems(GalleryFragment.this.images);
                        pagerAdapter.notifyDataSetChanged();

                        // Example: total_count 45 with pages of 20, 20 and 5 sets finish after the
                        // third page, because 45 >= 45.
                        if (GalleryFragment.this.images.size() >= images.metadata.total_count) {
                            finish = true;
                        }

                        // The response's next link is what the following launchTask call sends.
                        nextUrl = images.metadata.links.next;

                        ((GalleryImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        progressHelper.stopProgress();
                        break;
                }

            } else {
                // On error the spinner stops and requestFailed lets the grid retry; a
                // FailConnectException gets a connecting alert, a captive WiFi exception with a
                // connection gets its own alert, other errors with a connection get none, and no
                // connection gets the no-connection alert.
                Tools.logErrorMessage(e.getClass().toString() + " - " + e.getMessage());
                progressHelper.stopProgress();
                requestFailed = true;
                if (e instanceof FailConnectException) {
                    UITools.alertUser(getActivity(), getString(R.string.error_connecting), true, null, null);
                } else if (Tools.existConnection(getActivity())) {
                    if (e instanceof ApiGardenWalletException) {
                        UITools.alertUser(getActivity(), getString(R.string.captive_wifi_error), true, null, null);
                    }
                } else {
                    UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                }
            }
        }

        @Override
        public void setProgress(int totalItems, int actualItem) {

        }
    }


    /**
     * Reopens the pager at the last selected image, for example after the retained fragment's
     * views are rebuilt on rotation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedPosition != null) {
            initPager(selectedPosition);
        }
    }
}
