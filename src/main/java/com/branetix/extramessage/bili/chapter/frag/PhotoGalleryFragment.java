/*
 * Shows a three-column grid of photo entries, each a pair of a display label and a photo key,
 * taken once from GameManager into a shared static list when the class is first initialized.
 * setUpViews builds the RecyclerView and adapter on its first call and only refreshes the adapter
 * on later calls. onHiddenChanged also refreshes when the fragment is shown again, so the unlock
 * state read at bind time stays current. Each cell shows either the thumbnail or a lock overlay,
 * depending on GameManager's unlock check on the key, plus an extra icon when the label's chapter
 * prefix passes an avatar check in FeedAvatarManager. Tapping an unlocked entry whose cleaned name
 * is non-empty opens the video card activity with the result of that same avatar check.
 */
package com.branetix.extramessage.bili.chapter.frag;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragment;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.base.baserecycleradapter.OnItemClickListener;
import com.branetix.extramessage.bili.manager.FeedAvatarManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryFragment extends BaseFragment implements OnItemClickListener<Pair<String,String>> {
    /**
     * Shared by every instance of this fragment and handed to the adapter as its data, so it holds
     * the rows the grid shows.
     */
    public static final ArrayList<Pair<String,String>> photoList=new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.frag_photo_select, group, false);
    }

    private GalleryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Runs once, when the class is initialized, so the list holds the image infos GameManager
     * returns at that moment; entries GameManager gains afterwards are not added here.
     */
    static
    {
        photoList.addAll(GameManager.INSTANCE.getImageInfos());
    }

    @Override
    public void setUpViews() {
        this.recyclerView=(RecyclerView) findViewInRoot(R.id.gallery_recyclerview);
        // Only the first call builds the grid. Later calls just rebind every visible cell, which
        // re-reads each photo's unlock state.
        if (adapter == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            // New items fade in over 300 ms with a decelerating curve.
            recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.FadeInAnimator(new DecelerateInterpolator()));
            recyclerView.getItemAnimator().setAddDuration(300);

            adapter = new GalleryAdapter(getContext(), photoList,layoutManager);
            adapter.setOnRecyclerViewItemClickListener(this);
            // Each cell gets 13dp on every side, so two neighbouring cells end up 26dp apart.
            recyclerView.addItemDecoration(new SpacingItemDecoration(UIHelper.dipToPx(13)));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Binds each label/key pair to one cell layout and sizes every cell the same way.
     */
    private static class GalleryAdapter extends BaseRecyclerAdapter<Pair<String,String>> {

        GalleryAdapter(@NonNull Context context, @NonNull List<Pair<String,String>> dataList,
                       GridLayoutManager layoutManager) {
            super(context, dataList);
            Logger.ds("进来图鉴了");

        }

        /**
         * Zero is the only view type ever returned, so every row uses item_gallery_photo.
         */
        int defaultViewType=0;


        /**
         * @return the view type, the same for every item
         */
        @Override
        protected int getViewType(int position, @NonNull Pair<String,String> imageInfo) {
            return resolveViewType(position, imageInfo);
        }

        /**
         * Always returns defaultViewType and ignores position and data.
         */
        protected int resolveViewType(int position, @NonNull Pair<String,String> imageInfo) {
            return defaultViewType;
        }

        @Override
        protected int getLayoutResId(int viewType) {
            return R.layout.item_gallery_photo;
        }

        @Override
        protected BaseViewHolder getViewHolder(View itemView, int viewType) {
            return new PhotoViewHolder(itemView, viewType);
        }

        private class PhotoViewHolder extends BaseViewHolder<Pair<String,String>> {
            private RoundedImageView imageView;
            private FrameLayout lockLayout;
            private TextView numberText;
            private ImageView liveIcon;
            @Override
            public void onBindData(Pair<String,String> imageInfo, int position) {
                bindPhoto(imageInfo, position);
            }

            /**
             * Fixes the cell size in code instead of relying on the layout file.
             */
            private PhotoViewHolder(View itemView, int viewType) {
                super(itemView, viewType);

                FrameLayout layout=(FrameLayout)findViewById(R.id.content);
                // The width is a third of the screen minus 30dp, and the height is the width
                // divided by 0.75, giving a 3:4 portrait cell. For example, on a 1080 px screen
                // where 30dp is 90 px, the cell is 360 − 90 = 270 px wide and 270 / 0.75 = 360 px
                // tall.
                int itemWidth = UIHelper.getScreenWidthPix(this.getContext()) / 3
                        - UIHelper.dipToPx(30);
                int height = (int) (itemWidth / 0.75f);
                // If the content view or its layout params are missing, the exception is logged
                // and the cell keeps its inflated size.
                try {
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                    layoutParams.width=itemWidth;
                    layoutParams.height=height;
                    layout.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                }

                imageView=(RoundedImageView) findViewById(R.id.image);
                lockLayout=(FrameLayout)findViewById(R.id.lock);
                numberText=(TextView)findViewById(R.id.tv_number);
                liveIcon=(ImageView)findViewById(R.id.iv_live);
            }

            /**
             * Holders are recycled, so each branch sets the visibility of the image, the lock
             * overlay and the icon explicitly rather than relying on the previous item's state.
             */
            public void bindPhoto(Pair<String,String> pair, int position) {
                if(GameManager.INSTANCE.isUnLockPhoto(pair.second)){
                    // The key with the "_t" suffix is mapped to a resource id, and that id is what
                    // the image loader displays.
                    int imageUrl= ImageXManager.getResourceId(pair.second,"_t");
                    GlideImageLoader.getInstance().displayFileImage(imageUrl,imageView);

                    imageView.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.GONE);
                    showLiveIcon(pair);
                }else {
                    imageView.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.VISIBLE);
                    liveIcon.setVisibility(View.GONE);
                }
                // The label is set in both branches, so locked cells still show it.
                numberText.setText(pair.first);

            }

            /**
             * The chapter is the label text before the first "-"; for example, "S2-05" gives "S2".
             * A label without "-" makes indexOf return -1, so substring throws, the exception is
             * caught and the icon stays hidden. "S1" always counts as having the variant; its
             * getter is called but its result is not checked. S2 to S5, E1 and E2 count only when
             * their avatar string contains "_2", and any other prefix counts as not having it.
             */
            private void showLiveIcon(Pair<String,String> pair) {
                boolean hasAvatarVariant=false;
                try {
                    String chInfo=pair.first.substring(0,pair.first.indexOf("-"));
                    switch (chInfo){
                        case "S1":
                            FeedAvatarManager.getInstance().getS1Avatar();
                            hasAvatarVariant = true;
                            break;
                        case "S2":
                            if (FeedAvatarManager.getInstance().getS2Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                        case "S3":
                            if (FeedAvatarManager.getInstance().getS3Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                        case "S4":
                            if (FeedAvatarManager.getInstance().getS4Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                        case "S5":
                            if (FeedAvatarManager.getInstance().getS5Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                        case "E1":
                            if (FeedAvatarManager.getInstance().getE1Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                        case "E2":
                            if (FeedAvatarManager.getInstance().getE2Avatar().contains("_2")) {
                                hasAvatarVariant = true;
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The icon is shown when the check passes and hidden otherwise. A recycled holder
                // may still carry a visible icon from the item it showed before.
                if(hasAvatarVariant)

                    liveIcon.setVisibility(View.VISIBLE);
                if(liveIcon.getVisibility()==View.VISIBLE&&!hasAvatarVariant)
                    liveIcon.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Adds the same fixed pixel inset on all four sides of every item, whatever its position in
     * the grid.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }

    }

    /**
     * Nothing happens for null data, a locked photo or an empty cleaned name. The activity is
     * started with the application context, not the fragment's.
     */
    @Override
    public void onItemClick(View view, int position, Pair<String,String> data) {
        Logger.ds("onItemClick");
        if(data!=null) {
            boolean unLock=GameManager.INSTANCE.isUnLockPhoto(data.second);
            String imageName=GameManager.INSTANCE.cleanPhotoName(data.second);
            if(StringUtil.noEmpty(imageName)&&unLock) {
                // The variant flag for the tapped item is recomputed with the same chapter rule
                // the cell used to decide on its icon.
                boolean hasAvatarVariant=hasAvatarVariant(data);
                ActivityLauncher.startToVideoCardActivity(EXmsgApp.getContext(), hasAvatarVariant, imageName);
            }
        }
    }

    /**
     * Applies the same prefix-and-"_2" rule as showLiveIcon, with logging added, so the icon in a
     * cell and the flag passed on tap agree. The two switches must be changed together. Any
     * exception, such as a label without "-" or a null avatar string, is caught and yields false.
     */
    private boolean hasAvatarVariant(Pair<String,String> pair){
        boolean hasAvatarVariant=false;
        try {
            String chInfo=pair.first.substring(0,pair.first.indexOf("-"));
            Logger.ds("chapter: "+chInfo);
            switch (chInfo){
                    case "S1":
                        String avatar_s1=FeedAvatarManager.getInstance().getS1Avatar();
                        Logger.ds("avatar_s1: "+avatar_s1);
                        hasAvatarVariant=true;
                    break;
                    case "S2":
                        String avatar_s2=FeedAvatarManager.getInstance().getS2Avatar();
                        Logger.ds("avatar_s2: "+avatar_s2);
                        hasAvatarVariant=avatar_s2.contains("_2");
                    break;
                    case "S3":
                        String avatar_s3=FeedAvatarManager.getInstance().getS3Avatar();
                        Logger.ds("avatar_s3: "+avatar_s3);
                        hasAvatarVariant=avatar_s3.contains("_2");
                    break;
                    case "S4":
                        String avatar_s4=FeedAvatarManager.getInstance().getS4Avatar();
                        Logger.ds("avatar_s4: "+avatar_s4);
                        hasAvatarVariant=avatar_s4.contains("_2");
                    break;
                    case "S5":
                        String avatar_s5=FeedAvatarManager.getInstance().getS5Avatar();
                        Logger.ds("avatar_s5: "+avatar_s5);
                        hasAvatarVariant=avatar_s5.contains("_2");
                    break;
                    case "E1":
                        String avatar_e1=FeedAvatarManager.getInstance().getE1Avatar();
                        Logger.ds("avatar_e1: "+avatar_e1);
                        hasAvatarVariant=avatar_e1.contains("_2");
                    break;
                    case "E2":
                        String avatar_e2=FeedAvatarManager.getInstance().getE2Avatar();
                        Logger.ds("avatar_e2: "+avatar_e2);
                        hasAvatarVariant=avatar_e2.contains("_2");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAvatarVariant;
    }

    /**
     * Showing the fragment again rebinds all cells, so photos unlocked while it was hidden appear
     * without recreating the view. The null check covers a call that comes before setUpViews has
     * run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            //页面不可见
            Logger.d("图鉴碎片已隐藏");
        } else {
            //页面可见
            Logger.d("图鉴碎片已显示");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
