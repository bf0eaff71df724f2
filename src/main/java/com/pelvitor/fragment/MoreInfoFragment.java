/*
 * Shows the detail screen for one ad that arrives in the arguments bundle under the key "More".
 * initUI fills the text, the rating, the seller picture, two auto-advancing image pagers with dot
 * indicators, a horizontal gallery and rows for the dynamic fields, then requests the comment
 * list. onClick routes contact actions (call, SMS, email form, table or ticket booking) through a
 * login check and the seller's permission flags, and routes share actions to other apps. Every
 * server call uses Retrofit's enqueue: a progress dialog is shown before the call and dismissed in
 * both callbacks, and replies are read as JSON with "status" and "message". Shared fields link the
 * steps: isFromComment decides whether a reply reloads comments, mResultCallback carries a picked
 * place back from onActivityResult, and the timers started in initUI are cancelled in onDestroy.
 */
package com.pelvitor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvitor.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import module.ResultCallback;
import module.adapters.CommentsAdapter;
import module.adapters.CustomGalleryAdapter;
import module.adapters.CustomViewPagerAdapter;
import module.base.FragmentBase;
import module.models.AdDetail;
import module.models.Comment;
import module.retrofit.ApiClient;
import module.retrofit.ApiInterface;
import module.utils.LogUtil;
import module.utils.PermissionUtilLatest;
import module.utils.PreferenceUtil;
import module.utils.Utils;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every button wired in initUI and as the page listener for the
 * banner pager. It also receives gallery taps, CALL_PHONE permission results and YouTube
 * initialization results. The class-level YouTube listener methods are reached only through the
 * recovery retry in onActivityResult. The embed player started from setDynamicFields uses its own
 * anonymous listener instead.
 */
public class MoreInfoFragment extends FragmentBase implements View.OnClickListener, ViewPager.OnPageChangeListener, CustomGalleryAdapter.onClickListener, PermissionUtilLatest.PermissionListener, YouTubePlayer.OnInitializedListener {

    /**
     * Used only by the recovery retry in onActivityResult. The normal player setup in
     * initializeYoutubePlayer reads its key from the google_api_key string resource.
     */
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    View view;
    ViewPager viewPagerMenu, viewPager;
    /**
     * Equal to the page counts of the banner and menu adapters, set when the dots are built. The
     * page listeners use them as loop bounds and to find the last page.
     */
    private int dotsCount, dotsCountMenu;
    /**
     * One indicator ImageView per page, created in setUiPageViewController and
     * setUiPageViewControllerMenu. These arrays stay null when their pager has no images.
     */
    private ImageView[] dots, dotsMenu;
    ImageView img_next, img_previous, img_next_menu, img_previous_menu, ivProfile;
    ImageView imageViewTwitter, imageViewLinkedIn, imageViewGplus, imageViewFb;
    RecyclerView recycler_view, recyclerViewComment;
    EditText editTextComments;
    TextView textViewTitle, textViewPrice, textviewAddress, textViewStatus, textViewPostedDate, textViewDes, textViewViewed, tvBookTtile;
    RatingBar ratingbar, ratingbarUser;
    TextView textRating, textViewCount, tvtitle, tvMoreads;
    LinearLayout linearCall, linearCountDots, linearMsg, linearMail, linearMenu, linearComments, linearPostQuick;
    private LinearLayout linearBookTable;
    LinearLayout linearMoreInfo, linearDynamic, linearCountDotsMenu;
    /**
     * Holds the last value from ratingbarUser and is sent as text by giveRatings. It stays 0 until
     * the user moves the bar, so an untouched submit sends "0.0".
     */
    float ratings = 0;
    /**
     * These lists are the same instances given to the pager and gallery adapters. Filling or
     * clearing them changes what those adapters show.
     */
    List<String> bannerImagelist, menuimagelist;
    CustomViewPagerAdapter viewPagerAdapter, menuViewPagerAdapter;
    Button buttonPostComment;
    Button buttonRatingSubmit;
    AdDetail adDetail;
    /**
     * Copied from the seller's user info in initUI. If they stay empty, makeCall, makeSMS and
     * makeEmail show "Contact information not available" instead of launching an intent.
     */
    String mobileNo = "", email = "";
    List<Comment.CommentData> commentsList;
    List<AdDetail.DynamicField> dynamicFieldList;
    CustomGalleryAdapter customGalleryAdapter;
    CommentsAdapter commentsAdapter;
    /**
     * Set just before postComments (true) or giveRatings (false), because both replies go to
     * parseRatingResponse. Only a true value makes that method clear the input and reload
     * comments.
     */
    private boolean isFromComment = false;
    /**
     * The booking dialogs are kept in fields so that parseBookTableResponse can dismiss them once
     * a booking succeeds. Each call to a show method replaces the field with a new dialog.
     */
    Dialog bookTableDialog;
    Dialog emailDialog, bookticketDialog;
    private View view1;
    private RelativeLayout relativeHome;
    private LinearLayout llselct;
    /**
     * Request code for the YouTube error-recovery dialog. onActivityResult matches it to retry
     * initialization.
     */
    private static final int RECOVERY_REQUEST = 1;

    /**
     * Request code for the place picker. The picker is started through the host activity, so
     * onActivityResult here sees the result only when the activity passes it on.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;
    /**
     * Set only after a successful, non-restored initialization of the embedded player fragment.
     */
    private YouTubePlayer youTubePlayer;
    YouTubePlayerView youTubeView;
    private FrameLayout flYoutube;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_more_info, container, false);
        // Initializes the Facebook SDK with the host activity, so that the ShareDialog built in
        // fbshare can be used later.
        FacebookSdk.sdkInitialize(mainActivity);

        // initUI needs the inflated view to look up every widget before the arguments are read.
        initUI(view);
        return view;
    }

    /**
     * Created with the fragment, so these Handlers bind to the looper of the thread that builds
     * the fragment. The Timer threads post to them, which keeps pager changes on that thread.
     */
    Handler handler = new Handler();
    Handler handlerViewPager = new Handler();
    /**
     * Built in the scroll setup methods. onDestroy removes any pending posts of these runnables.
     */
    private Runnable update;
    private Runnable updateViewPager;

    private void initUI(View view) {
        // The lists must exist before the adapters below are built around them and before the
        // addAll calls.
        bannerImagelist = new ArrayList<>();
        menuimagelist = new ArrayList<>();
        dynamicFieldList = new ArrayList<>();
        commentsList = new ArrayList<>();
        tvBookTtile = view.findViewById(R.id.tvBookTtile);
        linearCountDots = view.findViewById(R.id.linearCountDots);
        linearDynamic = view.findViewById(R.id.linearDynamic);
        linearMenu = view.findViewById(R.id.linearMenu);
        linearCountDotsMenu = view.findViewById(R.id.linearCountDotsMenu);
        linearCall = view.findViewById(R.id.linearCall);
        linearMsg = view.findViewById(R.id.linearMsg);
        linearMail = view.findViewById(R.id.linearMail);
        linearBookTable = view.findViewById(R.id.linearBookTable);
        flYoutube = view.findViewById(R.id.flYoutube);
        tvMoreads = view.findViewById(R.id.tvMoreads);
        linearCall.setOnClickListener(this);
        linearMsg.setOnClickListener(this);
        linearMail.setOnClickListener(this);
        linearBookTable.setOnClickListener(this);
        view1 = view.findViewById(R.id.view1);
        linearComments = view.findViewById(R.id.linearComments);
        // Taken from the child fragment manager. If the layout holds no fragment with this id, the
        // result is null and initializeYoutubePlayer does nothing.
        youTubePlayerFragment=(YouTubePlayerSupportFragment) getChildFragmentManager()
                .findFragmentById(R.id.youtube_fragment);
        ivProfile = view.findViewById(R.id.ivProfile);
        img_next = view.findViewById(R.id.img_next);
        img_previous = view.findViewById(R.id.img_previous);
        img_next_menu = view.findViewById(R.id.img_next_menu);
        img_previous_menu = view.findViewById(R.id.img_previous_menu);
        imageViewTwitter = view.findViewById(R.id.imageViewTwitter);
        imageViewLinkedIn = view.findViewById(R.id.imageViewLinkedIn);
        imageViewGplus = view.findViewById(R.id.imageViewGplus);
        imageViewFb = view.findViewById(R.id.imageViewFb);
        buttonPostComment = view.findViewById(R.id.buttonPostComment);
        buttonRatingSubmit = view.findViewById(R.id.buttonRatingSubmit);
        buttonRatingSubmit.setOnClickListener(this);
        buttonPostComment.setOnClickListener(this);
        imageViewFb.setOnClickListener(this);
        imageViewGplus.setOnClickListener(this);
        imageViewLinkedIn.setOnClickListener(this);
        imageViewTwitter.setOnClickListener(this);
        llselct = view.findViewById(R.id.llselct);
        relativeHome = view.findViewById(R.id.relativeHome);
        viewPager = view.findViewById(R.id.viewPagerHome);
        viewPagerMenu = view.findViewById(R.id.viewPagerMenu);
        recycler_view = view.findViewById(R.id.recycler_view);
        recyclerViewComment = view.findViewById(R.id.recyclerViewComment);
        editTextComments = view.findViewById(R.id.editTextComments);
        textViewCount = view.findViewById(R.id.textViewCount);
        img_next.setOnClickListener(this);
        img_previous.setOnClickListener(this);
        img_next_menu.setOnClickListener(this);
        img_previous_menu.setOnClickListener(this);
        tvMoreads.setOnClickListener(this);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewPrice = view.findViewById(R.id.textViewPrice);
        textviewAddress = view.findViewById(R.id.textviewAddress);
        textViewDes = view.findViewById(R.id.textViewDes);
        textRating = view.findViewById(R.id.textRating);
        textViewViewed = view.findViewById(R.id.textViewViewed);
        textViewPostedDate = view.findViewById(R.id.textViewPostedDate);
        textViewStatus = view.findViewById(R.id.textViewStatus);
        ratingbar = view.findViewById(R.id.ratingbar);
        ratingbarUser = view.findViewById(R.id.ratingbarUser);
        // Only stores the value; the rating is sent when buttonRatingSubmit is pressed.
        ratingbarUser.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratings = rating;
            }
        });

        // Keeps the remaining-character counter in step with the comment box. The counter counts
        // down from 250; this watcher does not limit what can be typed.
        editTextComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 40 typed characters give "210 character left.".
                textViewCount.setText((250 - s.toString().length()) + " character left.");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is rewritten here only while the text is shorter than 250, so at 250
                // characters or more the text set by onTextChanged stays.
                if (s.length() < 250) {
                    textViewCount.setText((250 - s.toString().length()) + " character left.");
                }
            }
        });

        // Without arguments nothing below runs: the adapters, pagers, timers and comment request
        // are all skipped, and adDetail stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is the same key under which tvMoreads passes the ad on to SalerAdsFragment.
            adDetail = (AdDetail) bundle.getSerializable("More");

            // The category name is trimmed before this comparison. A name like "Travel Agents "
            // therefore still switches the booking title to ticket wording.
            if (adDetail.getResult().getDetail().getCategoryInfo().getName().trim().equalsIgnoreCase("Travel Agents")) {
                tvBookTtile.setText("Book your ticket");
            }

            textViewTitle.setText(adDetail.getResult().getDetail().getTitle());
            // For an unsold restaurant or movie ad, the description, the relativeHome area and
            // llselct are hidden. For a sold ad, all three are shown. Later steps can still make
            // the description visible again.
            if (!adDetail.getResult().getDetail().isIsSold()) {
                if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("restaurant") ||
                        adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("movie")) {
                    textViewDes.setVisibility(View.GONE);
                    relativeHome.setVisibility(View.GONE);
                    llselct.setVisibility(View.GONE);
                }

            } else {
                textViewDes.setVisibility(View.VISIBLE);
                textViewDes.setText(adDetail.getResult().getDetail().getDescription());
                relativeHome.setVisibility(View.VISIBLE);
                llselct.setVisibility(View.VISIBLE);
            }



            // Restaurants and Travel Agents get the booking button instead of mail and message.
            // Here the restaurant name is compared untrimmed and the Travel Agents name trimmed.
            // Every other category gets mail and message, and "For sale" ads also show their
            // description.
            if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("restaurant") ||
                    adDetail.getResult().getDetail().getCategoryInfo().getName().trim().equalsIgnoreCase("Travel Agents")) {
                linearBookTable.setVisibility(View.VISIBLE);
                linearMail.setVisibility(View.GONE);
                linearMsg.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }
            else {
                linearBookTable.setVisibility(View.GONE);
                linearMail.setVisibility(View.VISIBLE);
                linearMsg.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                if (adDetail.getResult().getDetail().getCategoryInfo().getName().equalsIgnoreCase("For sale")) {
                    textViewDes.setVisibility(View.VISIBLE);
                    textViewDes.setText(adDetail.getResult().getDetail().getDescription());
                }
            }

            // Any non-empty description is shown whatever the category. This overrides the hiding
            // done above for unsold restaurant and movie ads, but only for the description view.
            if (!TextUtils.isEmpty(adDetail.getResult().getDetail().getDescription())) {
                textViewDes.setVisibility(View.VISIBLE);
                textViewDes.setText(adDetail.getResult().getDetail().getDescription());
            }

            // For example, a price of "120" shows as "$ 120", and an empty price leaves the text
            // blank.
            textViewPrice.setText((!TextUtils.isEmpty(adDetail.getResult().getDetail().getPrice())) ? "$ " + adDetail.getResult().getDetail().getPrice() : "");
            // A half star counts a half. For example, 3 full and 1 half gives 3.5, shown as
            // "3.5/5 Rating".
            ratingbar.setRating(adDetail.getResult().getDetail().getRatingInfo().getFullStars().getCnt() + adDetail.getResult().getDetail().getRatingInfo().getHalfStars().getCnt() * 0.5f);
            // The text adds ".5" whenever the half-star count is above zero, whatever its size.
            // For example, 3 full and 2 half stars put 4.0 on the bar but show "3.5/5 Rating" in
            // the text.
            textRating.setText(adDetail.getResult().getDetail().getRatingInfo().getFullStars().getCnt() + (adDetail.getResult().getDetail().getRatingInfo().getHalfStars().getCnt() > 0 ? ".5" : "") + "/5 Rating");
            textviewAddress.setText(adDetail.getResult().getDetail().getUserInfo().getAddress());
            // The status text depends only on isIsSold. The leading space separates it from a
            // label in the layout.
            if (adDetail.getResult().getDetail().isIsSold()) {
                textViewStatus.setText(" Sold Out");
            } else {
                textViewStatus.setText(" Available");
            }

            // The seller picture is loaded only when user info exists and its picture URL is not
            // empty; otherwise ivProfile keeps its layout image.
            if (adDetail.getResult().getDetail().getUserInfo() != null) {
                if (!TextUtils.isEmpty(adDetail.getResult().getDetail().getUserInfo().getPicture())) {

                    // With DiskCacheStrategy.NONE, nothing from this load is written to disk, and
                    // dontAnimate drops the fade-in. Both listener methods return false, so Glide
                    // still sets the image or the error state on ivProfile itself.
                    Glide.with(mainActivity).load(adDetail.getResult().getDetail().getUserInfo().getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(ivProfile);
                }
            }
            textViewViewed.setText(" " + adDetail.getResult().getDetail().getViewCounter());
            textViewPostedDate.setText(" " + adDetail.getResult().getDetail().getCreatedAt());
            // Banner images come from the result object, not from the detail.
            bannerImagelist.addAll(adDetail.getResult().getBannerList());
            mobileNo = adDetail.getResult().getDetail().getUserInfo().getMobile();
            email = adDetail.getResult().getDetail().getUserInfo().getEmail();
            // The banner adapter, its dots and its auto-scroll timer are created only when there
            // is at least one banner image. setUiPageViewController indexes dots[0], so it must
            // not run with zero pages.
            if (bannerImagelist.size() > 0) {
                viewPagerAdapter = new CustomViewPagerAdapter(mainActivity, bannerImagelist);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(0);
                // Registers this fragment, so onPageSelected below moves the banner dots and
                // arrows.
                viewPager.addOnPageChangeListener(this);
                setUiPageViewController();
                setViewPagerHomeScroll();
            }

            // The gallery adapter gets menuimagelist itself, which is filled further down when
            // menu pictures exist. Gallery taps come back through onCategoryClickListener.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycler_view.setLayoutManager(layoutManager);
            customGalleryAdapter = new CustomGalleryAdapter(getActivity(), menuimagelist, this);
            recycler_view.setAdapter(customGalleryAdapter);
            // Turning off nested scrolling lets this list move with the surrounding scroll
            // container instead of scrolling on its own. The same is done for the comment list
            // below.
            recycler_view.setNestedScrollingEnabled(false);

            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerViewComment.setLayoutManager(layoutManager1);
            // The comment adapter is bound to commentsList, which getCommentList clears and
            // getCommentListResponse refills.
            commentsAdapter = new CommentsAdapter(getActivity(), commentsList);
            recyclerViewComment.setAdapter(commentsAdapter);
            recyclerViewComment.setNestedScrollingEnabled(false);
            // Copied here so that setDynamicFields can build its rows from this list.
            dynamicFieldList.addAll(adDetail.getResult().getDetail().getDynamicFields());


            // The menu section is shown only when the URL list is non-null and non-empty. Only
            // then are its adapter, dots and timer created.
            if (adDetail.getResult().getDetail().getMenuPictureUrls() != null) {
                if (adDetail.getResult().getDetail().getMenuPictureUrls().size() > 0) {
                    linearMenu.setVisibility(View.VISIBLE);
                    menuimagelist.addAll(adDetail.getResult().getDetail().getMenuPictureUrls());
                    menuViewPagerAdapter = new CustomViewPagerAdapter(mainActivity, menuimagelist);
                    viewPagerMenu.setAdapter(menuViewPagerAdapter);
                    viewPagerMenu.setCurrentItem(0);
                    setUiPageViewControllerMenu();
                    setViewPagerScroll();
                } else {
                    linearMenu.setVisibility(View.GONE);
                }
            } else {
                linearMenu.setVisibility(View.GONE);
            }
            // This listener is registered even when the menu section is hidden. It sets
            // currentPage, so the next menu timer tick continues from the page that was chosen.
            viewPagerMenu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    // All dots are reset first, then the selected one is marked active, so exactly
                    // one dot is highlighted.
                    for (int i = 0; i < dotsCountMenu; i++) {
                        dotsMenu[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
                    }
                    dotsMenu[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));

                    // With 3 pages, page 0 shows only "next", page 1 shows both arrows, and page 2
                    // shows only "previous". With a single page, the first branch matches, so only
                    // "previous" is shown.
                    if ((position + 1) == dotsCountMenu) {
                        img_previous_menu.setVisibility(View.VISIBLE);
                        img_next_menu.setVisibility(View.GONE);
                    } else if (position == 0) {
                        img_next_menu.setVisibility(View.VISIBLE);
                        img_previous_menu.setVisibility(View.GONE);
                    } else {
                        img_next_menu.setVisibility(View.VISIBLE);
                        img_previous_menu.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Dynamic rows are built before the comment request is started. The request is
            // asynchronous and fills the list later.
            setDynamicFields();
            getCommentList();
        }
    }

    /**
     * currentPage is shared by the menu timer and the menu page listener. currentPageViewPager is
     * used only by the banner timer; the banner page listener never updates it.
     */
    int currentPage = 0, currentPageViewPager = 0;
    /**
     * Set by the ticket dialog's from or to row just before the place picker opens.
     * onActivityResult calls it with the picked address.
     */
    ResultCallback mResultCallback = null;

    /**
     * Removing the runnables drops ticks that are already queued on the handlers. Cancelling the
     * timers stops new ticks, so nothing touches the pagers after destruction.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(update);
        timer.cancel();
        handlerViewPager.removeCallbacks(updateViewPager);
        timerViewPager.cancel();
        super.onDestroy();
    }

    /**
     * Each Timer runs its own background thread. A cancelled Timer rejects any new schedule call,
     * so the scroll setup methods must not be called after onDestroy.
     */
    Timer timer = new Timer();
    Timer timerViewPager = new Timer();

    /**
     * Auto-advances the menu pager every 8000 ms after an 800 ms delay. The Timer thread only
     * posts to the main-thread handler, because ViewPager must be touched on the UI thread. For 4
     * pages, ticks show 1, 2, 3, then 0 again.
     */
    public void setViewPagerScroll() {
        update = new Runnable() {
            public void run() {
                // At the last index the counter is set to -1, so the pre-increment below wraps
                // back to page 0.
                if (currentPage >= menuViewPagerAdapter.getCount() - 1) {
                    currentPage = -1;
                }
                // Pre-increment: this shows the page after the current one. currentPage is also
                // overwritten by the menu page listener, so a manual swipe moves the cycle to the
                // swiped position.
                viewPagerMenu.setCurrentItem(++currentPage, true);
            }
        };

        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(update);
            }
        }, 800, 8000);
    }

    /**
     * Auto-advances the banner pager the same way, every 8000 ms after an 800 ms delay. Because
     * the banner page listener never updates currentPageViewPager, a manual swipe does not move
     * this cycle. For example, with the counter at 1 and the user on page 3, the next tick shows
     * page 2.
     */
    public void setViewPagerHomeScroll() {
        updateViewPager = new Runnable() {
            public void run() {
                // With 3 pages, the counter runs 0, 1, 2 and then resets to -1, so the next tick
                // shows 0.
                if (currentPageViewPager >= viewPagerAdapter.getCount() - 1) {
                    currentPageViewPager = -1;
                }
                viewPager.setCurrentItem(++currentPageViewPager, true);
            }
        };

        timerViewPager.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handlerViewPager.post(updateViewPager);
            }
        }, 800, 8000);
    }

    /**
     * Starts the embedded player fragment with the key from resources and cues the given value as
     * the video to show. setDynamicFields calls it for each non-empty embed_code field, so with
     * several such fields each call initializes the same fragment again.
     */
    private void initializeYoutubePlayer(final String youtubeurl) {
        if (youTubePlayerFragment != null) {
            youTubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

                    // When wasRestored is true, the player has kept its earlier state, so it is
                    // not styled or cued again. Cueing loads the video without starting playback.
                    if (!wasRestored) {
                        MoreInfoFragment.this.youTubePlayer = player;
                        MoreInfoFragment.this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        MoreInfoFragment.this.youTubePlayer.setShowFullscreenButton(false);
                        Log.e("youtubeurl", "youtubeurl: "+youtubeurl );
                        MoreInfoFragment.this.youTubePlayer.cueVideo(youtubeurl);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                    // On failure only a log line is written; the frame made visible in
                    // setDynamicFields stays on screen.
                    Log.e("===>>>>>", "Youtube Player View initialization failed");
                }
            });
        }
    }
    /**
     * Clears the list before the request, and tells the adapter. On failure or a non-2xx response
     * the list stays empty.
     */
    private void getCommentList() {
        // When offline, a toast is shown and the current list is left untouched.
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            // The adapter is told about the clearing right away, so old comments disappear while
            // the request runs. This matters when parseRatingResponse reloads after a post.
            commentsList.clear();
            commentsAdapter.notifyDataSetChanged();
            // The device's ANDROID_ID goes with every request as a device identifier. The "TOKEN"
            // preference falls back to an empty string when absent.
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            final Call<String> call = apiService.getComments(adDetail.getResult().getDetail().getId(), android_id, PreferenceUtil.getPref(mainActivity).getString("TOKEN", ""));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is dismissed in both callbacks, so it never stays up after the
                    // call ends.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Comment List Response " + response1);
                        getCommentListResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    // isAdded guards getString, which needs the fragment to be attached; a reply
                    // arriving after detach would otherwise throw.
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the body with Gson into a Comment. When status is false, nothing changes. An empty
     * result hides the comment section and list. A non-empty result is appended to the cleared
     * list and shown.
     */
    private void getCommentListResponse(String response) {
        Gson gson = new Gson();
        Comment comment = gson.fromJson(response, Comment.class);
        if (comment.isStatus()) {
            if (comment.getResult().size() > 0) {
                commentsList.addAll(comment.getResult());
                linearComments.setVisibility(View.VISIBLE);
                recyclerViewComment.setVisibility(View.VISIBLE);
                commentsAdapter.notifyDataSetChanged();
            } else {
                linearComments.setVisibility(View.GONE);
                recyclerViewComment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one horizontal row per dynamic field, with a bold "Title : " label and a value that
     * takes the remaining width. Web and YouTube URL values become links. An embed_code field gets
     * no row: when its value is not empty, the player frame is shown and the value is cued as a
     * video.
     */
    private void setDynamicFields() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        linearDynamic.removeAllViews();
        for (int i = 0; i < dynamicFieldList.size(); i++) {
            LinearLayout ll = new LinearLayout(mainActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(mainActivity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The params object is set before its margins, but the view holds that same object, so
            // the margins still apply. setMargins takes pixels: 10 left and right, 5 below.
            textView.setLayoutParams(param);
            param.setMargins(10, 0, 10, 5);

            // The HTML bold tag makes only the label bold; Html.fromHtml turns it into a styled
            // span.
            String title = "<b>" + dynamicFieldList.get(i).getTitle() + " : </b>";
            textView.setText(Html.fromHtml(title));
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            ll.addView(textView);

            TextView textViewValue = new TextView(mainActivity);
            // The weight of 1.0 makes the value fill whatever width the label leaves in the row.
            LinearLayout.LayoutParams paramVal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textViewValue.setLayoutParams(paramVal);
            paramVal.setMargins(10, 0, 10, 5);
            textViewValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textViewValue.setText(dynamicFieldList.get(i).getValue());
            if (dynamicFieldList.get(i).getType().equalsIgnoreCase("youtube_url") || dynamicFieldList.get(i).getType().equalsIgnoreCase("web_url")) {
                // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the
                // value into tappable links.
                Linkify.addLinks(textViewValue, Linkify.ALL);
            }
            // An embed_code field with an empty value does nothing here and is still left out of
            // the rows below.
            if (dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code")) {
                if(!TextUtils.isEmpty(dynamicFieldList.get(i).getValue())) {
                    textViewValue.setClickable(true);
                    flYoutube.setVisibility(View.VISIBLE);
                    initializeYoutubePlayer(dynamicFieldList.get(i).getValue());
                }
            }
            ll.setLayoutParams(params);
            ll.addView(textViewValue);

            // The row is built for every field but attached only for fields that are not
            // embed_code.
            if (!dynamicFieldList.get(i).getType().equalsIgnoreCase("embed_code")) {
                linearDynamic.addView(ll);
            }
        }
    }

    /**
     * Creates one inactive dot per banner page, each with 4 px side margins, and then marks the
     * first dot active. For example, 3 banners give 3 dots with dot 0 lit. It needs at least one
     * page, because it indexes dots[0].
     */
    private void setUiPageViewController() {
        dotsCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mainActivity);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            linearCountDots.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
    }

    /**
     * Does the same for the menu pager, using dotsMenu and linearCountDotsMenu. initUI calls it
     * only when there are menu pictures.
     */
    private void setUiPageViewControllerMenu() {
        dotsCountMenu = menuViewPagerAdapter.getCount();
        dotsMenu = new ImageView[dotsCountMenu];

        for (int i = 0; i < dotsCountMenu; i++) {
            dotsMenu[i] = new ImageView(mainActivity);
            dotsMenu[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            linearCountDotsMenu.addView(dotsMenu[i], params);
        }

        dotsMenu[0].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
    }

    /**
     * Resets the host toolbar every time this fragment comes back to the foreground, using the
     * post title and a fixed set of flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setToolbarIconTitle(getString(R.string.post)
                , true
                , true
                , false
                , false
                , false
                , false);
    }

    /**
     * Routes every click registered in initUI by view id. Ids with no case here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The arrows step one page from the current item. ViewPager clamps values outside 0 to
            // count minus 1, and the arrows are hidden at the ends anyway.
            case R.id.img_next:
                viewPager.setCurrentItem(getItemofviewpager(+1), true);
                break;
            case R.id.img_previous:
                viewPager.setCurrentItem(getItemofviewpager(-1), true);
                break;
            case R.id.img_next_menu:
                viewPagerMenu.setCurrentItem(getItemofviewpager1(+1), true);
                break;
            case R.id.img_previous_menu:
                viewPagerMenu.setCurrentItem(getItemofviewpager1(-1), true);
                break;
            // For call, message, mail and booking, logged-in users need the seller's
            // call-and-message flag, and logged-out users need the non-login flag. A refused check
            // shows a toast instead of the action.
            case R.id.linearCall:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllow_call_and_message_on_my_number()) {
                        // Calling goes through the permission check, which dials at once or after
                        // CALL_PHONE is granted.
                        checkPermission();
                    } else {
                        Toast.makeText(mainActivity, "User has not allow anyone to call.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllowCallOnNonLoginSection()) {
                        checkPermission();
                    }else{
                        Toast.makeText(mainActivity, "User has not allow anyone to call.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.linearMsg:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllow_call_and_message_on_my_number()) {
                        makeSMS();
                    } else {
                        Toast.makeText(mainActivity, "User has not allow anyone to message.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllowCallOnNonLoginSection()) {
                        makeSMS();
                    }else{
                        Toast.makeText(mainActivity, "User has not allow anyone to message.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.linearMail:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllow_call_and_message_on_my_number()) {
                        openEmailDialog();
                    } else {
                        Toast.makeText(mainActivity, "User has not allow anyone to email.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllowCallOnNonLoginSection()) {
                        openEmailDialog();
                    }else{
                        Toast.makeText(mainActivity, "User has not allow anyone to email.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // A Travel Agents ad, name trimmed, opens the ticket form; any other category opens
            // the table form.
            case R.id.linearBookTable:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllow_call_and_message_on_my_number()) {
                        if (adDetail.getResult().getDetail().getCategoryInfo().getName().trim().equalsIgnoreCase("Travel Agents")) {
                            showBookTicketDialog();
                        } else {
                            showBookTableDialog();
                        }
                    }
                    else {
                        Toast.makeText(mainActivity, "User has not allow anyone to book table.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    if (adDetail.getResult().getDetail().getAdUserSettings().isAllowCallOnNonLoginSection()) {
                        if (adDetail.getResult().getDetail().getCategoryInfo().getName().trim().equalsIgnoreCase("Travel Agents")) {
                            showBookTicketDialog();
                        } else {
                            showBookTableDialog();
                        }
                    }else{
                        Toast.makeText(mainActivity, "User has not allow anyone to book table.", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.imageViewFb:
                // Shares the title and description, with the main picture URL as the link.
                fbshare(adDetail.getResult().getDetail().getTitle(), adDetail.getResult().getDetail().getDescription(), adDetail.getResult().getDetail().getMainPictureUrl());
                break;
            case R.id.imageViewGplus:
                sharegoogleplus(adDetail.getResult().getDetail().getTitle());
                break;
            case R.id.imageViewLinkedIn:
                // One method serves both share buttons. The last argument picks the fallback when
                // no matching app is found: 1 opens the store page for the package, 0 opens a web
                // share page.
                ShareLinkedin(adDetail.getResult().getDetail().getTitle(), "com.linkedin.android", adDetail.getResult().getDetail().getDescription(), 1);
                break;
            case R.id.imageViewTwitter:
                ShareLinkedin(adDetail.getResult().getDetail().getTitle(), "com.twitter.android", adDetail.getResult().getDetail().getDescription(), 0);
                break;
            // Passes the same ad under the "More" key to the seller's other-ads screen. The null
            // check skips navigation when no ad was loaded.
            case R.id.tvMoreads:
                Bundle bundle = new Bundle();
                if (adDetail != null) {
                    bundle.putSerializable("More", adDetail);
                    mainActivity.pushFragments(new SalerAdsFragment(), true, false, true, SalerAdsFragment.class.getSimpleName(), bundle);
                }
                break;
            case R.id.buttonRatingSubmit:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    // Set to false so that the rating reply does not clear the comment box or
                    // reload comments.
                    isFromComment = false;
                    giveRatings();
                } else {
                    Toast.makeText(mainActivity, "Please login first to submit rating.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buttonPostComment:
                if (PreferenceUtil.getPref(mainActivity).getBoolean("IS_LOGIN", false)) {
                    // The comment must contain text. isFromComment is set before the call, so the
                    // reply reloads the list.
                    if (isValidComment()) {
                        isFromComment = true;
                        postComments();
                    }
                } else {
                    Toast.makeText(mainActivity, "Please login first to post comment.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public <T> boolean isEmailValid(T input) {
        return Patterns.EMAIL_ADDRESS.matcher(input.toString()).matches();
    }

    /**
     * Builds a new cancellable ticket form on each call. The main panel and the passenger panel
     * are swapped in place. Places come back through mResultCallback, and dates come from picker
     * fragments. Submit checks every field and passes the values to bookTicket.
     */
    public void showBookTicketDialog() {
        bookticketDialog = new Dialog(mainActivity, R.style.Dialog_Base);
        bookticketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookticketDialog.setCancelable(true);
        bookticketDialog.setContentView(R.layout.dialog_book_ticket);
        LinearLayout llMain = bookticketDialog.findViewById(R.id.llMain);
        ImageView imageViewClose = bookticketDialog.findViewById(R.id.imageViewClose);
        LinearLayout llPassengerEntry = bookticketDialog.findViewById(R.id.llPassengerEntry);
        LinearLayout llPersons = bookticketDialog.findViewById(R.id.llPersons);
        LinearLayout llFlyingTo = bookticketDialog.findViewById(R.id.llFlyingTo);
        LinearLayout llFlyingFrom = bookticketDialog.findViewById(R.id.llFlyingFrom);
        LinearLayout llDeparting = bookticketDialog.findViewById(R.id.llDeparting);
        LinearLayout llReturning = bookticketDialog.findViewById(R.id.llReturning);
        Button buttonBookTable = bookticketDialog.findViewById(R.id.buttonBookTable);
        CheckBox cbRoundTrip = bookticketDialog.findViewById(R.id.cbRoundTrip);
        CheckBox cbOneWay = bookticketDialog.findViewById(R.id.cbOneWay);
        TextView tvTo = bookticketDialog.findViewById(R.id.tvTo);
        TextView tvFrom = bookticketDialog.findViewById(R.id.tvFrom);
        TextView tvAdults = bookticketDialog.findViewById(R.id.tvAdults);
        TextView tvChild = bookticketDialog.findViewById(R.id.tvChild);
        TextView etDeparting = bookticketDialog.findViewById(R.id.etDeparting);
        TextView etReturning = bookticketDialog.findViewById(R.id.etReturning);
        EditText etAdults = bookticketDialog.findViewById(R.id.etAdults);
        EditText etChild = bookticketDialog.findViewById(R.id.etChild);
        EditText etName = bookticketDialog.findViewById(R.id.etName);
        EditText editTextMobileNo = bookticketDialog.findViewById(R.id.editTextMobileNo);
        EditText editTextEmail = bookticketDialog.findViewById(R.id.editTextEmail);
        Button btnDone = bookticketDialog.findViewById(R.id.btnDone);
        Button btnCancel = bookticketDialog.findViewById(R.id.btnCancel);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookticketDialog.dismiss();
            }
        });

        // The two boxes act as a radio pair. A change forces this box on, clears the other, and
        // swaps their backgrounds; the change that the other box makes when it clears this one
        // is left alone.
        cbOneWay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && cbRoundTrip.isChecked()) {
                    return;
                }
                cbRoundTrip.setChecked(false);
                cbOneWay.setChecked(true);
                cbOneWay.setBackgroundResource(R.drawable.blue_btn);
                cbRoundTrip.setBackgroundResource(R.drawable.gray_btn);
            }
        });


        cbRoundTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && cbOneWay.isChecked()) {
                    return;
                }
                cbOneWay.setChecked(false);
                cbRoundTrip.setChecked(true);
                cbRoundTrip.setBackgroundResource(R.drawable.blue_btn);
                cbOneWay.setBackgroundResource(R.drawable.gray_btn);
            }
        });

        // The checks run in order, and the first failure shows a toast and stops. Name, phone and
        // email must be filled in, the phone must have at least 10 characters, the email must
        // match the pattern, both places must be chosen, and both dates must be picked. At least
        // one passenger count must differ from "0".
        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty((etName.getText().toString()))) {
                    Toast.makeText(getContext(), "Please enter name", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty((editTextMobileNo.getText().toString()))) {
                    Toast.makeText(getContext(), "Please enter phone number", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the length is checked: "123456789" is rejected, while any 10 or more
                // characters, digits or not, pass.
                if (editTextMobileNo.getText().toString().length() < 10) {
                    Toast.makeText(getContext(), "Please enter 10 digit phone number", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty((editTextEmail.getText().toString()))) {
                    Toast.makeText(getContext(), "Please enter email address", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isEmailValid(editTextEmail.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter valid email address", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty((tvFrom.getText().toString()))) {
                    Toast.makeText(getContext(), "Please select Travelling from", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty((tvTo.getText().toString()))) {
                    Toast.makeText(getContext(), "Please select Travelling to", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An unpicked date is recognized by the "mm/dd/yyyy" text, compared without case.
                // Both dates are required whatever the trip-type boxes show.
                if (etDeparting.getText().toString().equalsIgnoreCase("mm/dd/yyyy")) {
                    Toast.makeText(getContext(), "Please select departing date", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (etReturning.getText().toString().equalsIgnoreCase("mm/dd/yyyy")) {
                    Toast.makeText(getContext(), "Please select returning date", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Only the pair "0" and "0" is rejected. For example, 0 adults with 2 children
                // passes. The values come from what btnDone wrote into these views.
                if (tvAdults.getText().toString().equalsIgnoreCase("0") && tvChild.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getContext(), "Please enter adults and child number", Toast.LENGTH_SHORT).show();
                    return;
                }

                bookTicket(etName.getText().toString(), editTextMobileNo.getText().toString(), editTextEmail.getText().toString(), tvFrom.getText().toString(), tvTo.getText().toString(),
                        etDeparting.getText().toString(), etReturning.getText().toString(), tvAdults.getText().toString(), tvChild.getText().toString());
            }
        });

        // Tapping the date text forwards the click to its row, so both open the same picker.
        etDeparting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDeparting.performClick();
            }
        });

        etReturning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llReturning.performClick();
            }
        });

        // The callback is assigned just after the picker starts. This is in time because the
        // result is delivered later, on the main thread, through onActivityResult. Each tap
        // replaces the callback, so only the last row tapped gets the place.
        llFlyingTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlaceAutocompleteActivityIntent();
                mResultCallback = new ResultCallback() {
                    @Override
                    public void onSuccess(String output) {
                        tvTo.setText(output);
                        tvTo.setVisibility(View.VISIBLE);
                    }
                };
            }
        });

        llFlyingFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlaceAutocompleteActivityIntent();
                mResultCallback = new ResultCallback() {
                    @Override
                    public void onSuccess(String output) {
                        tvFrom.setText(output);
                        tvFrom.setVisibility(View.VISIBLE);
                    }
                };
            }
        });

        // Hides the main panel and shows the passenger entry panel until Done or Cancel is
        // pressed.
        llPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMain.setVisibility(View.GONE);
                llPassengerEntry.setVisibility(View.VISIBLE);
            }
        });

        llDeparting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker fragment is given the date text view it works on. It is shown through
                // the activity's fragment manager under the "DatePicker" tag.
                DialogFragment newFragment = new Utils.SelectDateTextFragment(etDeparting);
                newFragment.show(mainActivity.getSupportFragmentManager(), "DatePicker");
            }
        });

        llReturning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new Utils.SelectDateTextFragment(etReturning);
                newFragment.show(mainActivity.getSupportFragmentManager(), "DatePicker");
            }
        });

        // Copies the passenger counts into the summary views and returns to the main panel. An
        // empty box becomes "0". For example, an empty adults box and a child box of "1" give
        // tvAdults "0" and tvChild "1".
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMain.setVisibility(View.VISIBLE);
                llPassengerEntry.setVisibility(View.GONE);
                String adults;
                if (TextUtils.isEmpty(etAdults.getText().toString())) {
                    adults = "0";
                } else {
                    adults = etAdults.getText().toString();
                }
                String child;
                if (TextUtils.isEmpty(etChild.getText().toString())) {
                    child = "0";
                } else {
                    child = etChild.getText().toString();
                }
                tvChild.setText(child);
                tvAdults.setText(adults);
            }
        });

        // Returns to the main panel without copying anything, so the summary counts keep their
        // earlier values.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMain.setVisibility(View.VISIBLE);
                llPassengerEntry.setVisibility(View.GONE);
            }
        });
        bookticketDialog.show();
    }

    /**
     * Builds a new email form that Back or an outside tap cannot close; only the close icon or a
     * successful send dismisses it. The form is stored in emailDialog, which sendEmail dismisses
     * when the status is true. The checks run in order: name, email present, email valid, contact
     * present, contact at least 10 characters, comment present.
     */
    public void openEmailDialog() {
        emailDialog = new Dialog(mainActivity, R.style.Dialog_Base);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(false);
        emailDialog.setContentView(R.layout.dialog_email);

        EditText etEmail = emailDialog.findViewById(R.id.etEmail);
        EditText etContactNo = emailDialog.findViewById(R.id.etContactNo);
        EditText etComment = emailDialog.findViewById(R.id.etComment);
        EditText etName = emailDialog.findViewById(R.id.etName);

        Button btnsubmit = emailDialog.findViewById(R.id.btnsubmit);
        ImageView imageViewClose = emailDialog.findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(etName.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter from email address", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isEmailValid(etEmail.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter valid email address", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etContactNo.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter contact no", Toast.LENGTH_SHORT).show();
                    return;
                }

                // As in the ticket form, only the length counts: 10 or more characters pass.
                if (etContactNo.getText().toString().length() < 10) {
                    Toast.makeText(getContext(), "Please enter 10 digit contact no", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etComment.getText().toString())) {
                    Toast.makeText(getContext(), "Please enter comment", Toast.LENGTH_SHORT).show();
                    return;
                }


                sendEmail(etName.getText().toString(), etEmail.getText().toString(), etContactNo.getText().toString(), etComment.getText().toString());
            }
        });

        emailDialog.show();
    }

    /**
     * Opens the fullscreen place picker through the host activity. If Play Services is missing or
     * needs repair, the exception is caught and the tap does nothing. getContext must be an
     * Activity for the cast.
     */
    private void callPlaceAutocompleteActivityIntent() {
        try {

            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setCountry("").setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build((Activity) getContext());
            getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    /**
     * Builds a new, non-cancellable table form on each call, using the default dialog style. Name,
     * phone and email go through Validation first, then date, time and the people spinner are
     * checked. Only a fully valid form reaches makeBookTable.
     */
    private void showBookTableDialog() {
        bookTableDialog = new Dialog(mainActivity);
        bookTableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookTableDialog.setCancelable(false);
        bookTableDialog.setContentView(R.layout.dialog_book_table);

        final EditText editTextDate = bookTableDialog.findViewById(R.id.textViewDate);
        final EditText editTextTime = bookTableDialog.findViewById(R.id.editTextTime);
        final EditText editTextMobileNo = bookTableDialog.findViewById(R.id.editTextMobileNo);
        final EditText editTextEmail = bookTableDialog.findViewById(R.id.editTextEmail);
        final EditText editTextResName = bookTableDialog.findViewById(R.id.editTextResName);
        final Spinner spinnerPeople = bookTableDialog.findViewById(R.id.spinnerPeople);
        Button buttonBookTable = bookTableDialog.findViewById(R.id.buttonBookTable);
        ImageView imageViewClose = bookTableDialog.findViewById(R.id.imageViewClose);
        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resName = editTextResName.getText().toString().trim();
                String date = editTextDate.getText().toString().trim();
                String time = editTextTime.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                String no = editTextMobileNo.getText().toString().trim();
                // The && chain stops at the first validator that fails, so only that field's
                // message is produced.
                if (isValidName(editTextResName) && isValidPhone(editTextMobileNo) && isValidateEmail(editTextEmail)) {
                    if (TextUtils.isEmpty(date)) {
                        Toast.makeText(mainActivity, "Please select date", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(time)) {
                        Toast.makeText(mainActivity, "Please select time", Toast.LENGTH_SHORT).show();
                    } else if (spinnerPeople.getSelectedItemPosition() == 0) {
                        Toast.makeText(mainActivity, "Please select people", Toast.LENGTH_SHORT).show();
                    } else {
                        makeBookTable(resName, date, time, email, no, spinnerPeople.getSelectedItem().toString());
                    }
                }
            }
        });
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date and time pickers are given the field they belong to and are shown through
                // the activity's fragment manager.
                DialogFragment newFragment = new Utils.SelectDateFragment(editTextDate);
                newFragment.show(mainActivity.getSupportFragmentManager(), "DatePicker");
            }
        });
        editTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new Utils.SelectTimeFragment(editTextTime);
                newFragment.show(mainActivity.getSupportFragmentManager(), "TimePicker");
            }
        });
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookTableDialog.dismiss();
            }
        });
        bookTableDialog.show();
    }

    /**
     * Both checks only require text and pass their message to Validation.hasText.
     */
    private boolean isValidName(EditText etname) {
        return Validation.hasText(etname, "Enter Name");
    }

    private boolean isValidPhone(EditText no) {
        return Validation.hasText(no, "Enter Mobile no");
    }

    /**
     * Sends the table booking with the login token, ad id, form values and device id. A successful
     * HTTP reply goes to parseBookTableResponse; a failed call shows a retry toast if the fragment
     * is still attached.
     */
    private void makeBookTable(String resName, String date, String time, String email, String no, String people) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The API's argument order differs from this method's parameters: email comes before
            // date and time, and the phone number comes near the end.
            final Call<String> call = apiService.bookMyTable(token, adDetail.getResult().getDetail().getId(), resName, email, date, time, people, no, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Book Table Response " + response1);
                        parseBookTableResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the ticket booking with the ad id, device id and form values, but no login token. The
     * reply goes through the same parser as table bookings.
     */
    private void bookTicket(String name, String phone, String email, String from, String to,
                            String depart, String returning, String adults, String child) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String id = adDetail.getResult().getDetail().getId();
            final Call<String> call = apiService.bookMyTicket(id, android_id, name, phone, email, from, to,
                    depart, returning, adults, child);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Book Table Response " + response1);
                        parseBookTableResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the email form with the token, ad id and device id. When the JSON status is true, the
     * form is closed and the server's message shown. When it is false, only the message is shown
     * and the form stays open for edits. Body that is not JSON is only printed.
     */
    private void sendEmail(String name, String email, String contact_no, String comment) {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String id = adDetail.getResult().getDetail().getId();

            final Call<String> call = apiService.sendEmail(token, id, android_id, name, email, contact_no, comment);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(response1);
                            if (jsonObject.getBoolean("status")) {
                                emailDialog.dismiss();
                                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On a true status, the table dialog is dismissed if it was ever created; the ticket dialog is
     * dismissed only while bookTableDialog is null. The server's message is shown in both cases,
     * and JSON errors are only printed.
     */
    private void parseBookTableResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                if (bookTableDialog != null) {
                    bookTableDialog.dismiss();
                } else if (bookticketDialog != null) {
                    bookticketDialog.dismiss();
                }
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * hasText runs first, so an empty field gets the empty-field message and the email pattern
     * check is skipped.
     */
    private boolean isValidateEmail(EditText etEmail) {
        return Validation.hasText(etEmail, getString(R.string.error_email)) &&
                Validation.isEmailAddress(etEmail, true, getString(R.string.error_email_invalid));
    }

    private boolean isValidComment() {
        return Validation.hasText(editTextComments, "Enter comment");
    }

    /**
     * Sends the trimmed comment with the token, ad id and device id. The reply shares
     * parseRatingResponse with ratings; isFromComment tells them apart.
     */
    private void postComments() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            String input = editTextComments.getText().toString().trim();
            final Call<String> call = apiService.postComment(token, adDetail.getResult().getDetail().getId(), input, android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("postComment Response " + response1);
                        parseRatingResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored rating as text, for example 3.5f becomes "3.5", with the token, ad id and
     * device id.
     */
    private void giveRatings() {
        if (Utils.getInstance().isInternetAvailable(mainActivity)) {
            showProgressDialog();
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String token = PreferenceUtil.getPref(mainActivity).getString("TOKEN", "");
            String countryId = PreferenceUtil.getPref(mainActivity).getString("COUNTRY_ID", "");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            final Call<String> call = apiService.giveRating(token, adDetail.getResult().getDetail().getId(), String.valueOf(ratings), android_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        String response1 = response.body();
                        LogUtil.debug("Ad Rating Response " + response1);
                        parseRatingResponse(response1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        Toast.makeText(mainActivity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mainActivity, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the server's message whatever the status. When the reply was for a comment, the box is
     * cleared and the list reloaded, even when the status is false.
     */
    private void parseRatingResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mainActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
            if (isFromComment) {
                editTextComments.setText("");
                getCommentList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a messaging app for the seller's number through an "sms:" URI, with a preset body
     * extra. If no app handles it, the error is logged and nothing else happens.
     */
    private void makeSMS() {
        if (!TextUtils.isEmpty(mobileNo)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", "body");
                intent.setData(Uri.parse("sms:" + mobileNo));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("Error", "Error");
            }
        } else {
            Toast.makeText(mainActivity, "Contact information not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a mail app with a "mailto:" URI that carries a subject and body query. It checks only
     * that the address is not empty.
     */
    private void makeEmail() {
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:" + email + "?subject=subject here&body=body");
            intent.setData(data);
            startActivity(intent);
        } else {
            Toast.makeText(mainActivity, "Contact information not available", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dials at once when CALL_PHONE is held, and opens the app settings when the permission was
     * permanently refused. Otherwise it registers this fragment as listener and asks for the
     * permission; the answer comes back through onPermissionGranted or onPermissionDenied.
     */
    private void checkPermission() {
        if (PermissionUtilLatest.hasPermission(mainActivity, Manifest.permission.CALL_PHONE)) {
            //Do your call request here directly, user already granted it
            makeCall();
        } else if (PermissionUtilLatest.isPermanentlyDisabled(mainActivity, Manifest.permission.CALL_PHONE)) {
            //Here open's setting screen, user has permanently disabled it
            PermissionUtilLatest.openPermissionSettings(mainActivity);
        } else {
            //Here asks for requested permission, user hadn't denied it
            PermissionUtilLatest.setPermissionListener(this);
            // The listener is set before the request, so the result, forwarded in
            // onRequestPermissionsResult, reaches this fragment.
            PermissionUtilLatest.requestPermission(mainActivity, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call
     * there.
     */
    private void makeCall() {
        if (!TextUtils.isEmpty(mobileNo)) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + mobileNo));
            startActivity(callIntent);
        } else {
            Toast.makeText(mainActivity, "Contact information not available", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPermissionGranted(String permission) {
        //permission granted, place the call
        LogUtil.debug("call===>>>onPermissionGranted");
        // A grant goes straight on to dialing, with the same empty-number check as a direct call.
        makeCall();
    }

    @Override
    public void onPermissionDenied(String s) {
        //permission denied, user should enable it manually in settings
        PermissionUtilLatest.openPermissionSettings(mainActivity);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the permission helper, which then calls onPermissionGranted or
        // onPermissionDenied on the registered listener.
        PermissionUtilLatest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Shows the Facebook link-share dialog with title, description and the URL parsed from the
     * picture address. When ShareDialog.canShow is false, nothing happens.
     */
    public void fbshare(String text, String text1, String url) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(text)
                    .setContentDescription(text1)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }

    }

    /**
     * Builds a plain-text send intent with subject "Share" and the title as text. It then launches
     * the first activity whose class name contains the given string. The match is on the activity
     * class name, not on its package. When nothing matches, shareType 0 opens a web share page and
     * any other value opens the store page.
     */
    public void ShareLinkedin(String text, String packadgename, String msg, int shareType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        boolean toast = true;
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.name).contains(packadgename)) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The launcher category and new-task flags start the target as its own task, and
                // an existing task is reset if needed.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
                toast = false;
                break;
            }
        }
        if (toast) {
            if (shareType == 0) {
                // Uri.encode escapes the title for the query string; for example, spaces become
                // %20.
                String url = "https://twitter.com/intent/tweet?source=webclient&text=" + Uri.encode(text);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);

            } else {
                String PACKAGE_NAME = "com.linkedin.android";
                Utils.goToPlayStore(getActivity(), PACKAGE_NAME);

            }
        }


    }


    /**
     * Shares the title as plain text to the package checked by appGplusInstalledOrNot, or opens
     * its store page when that package is not installed.
     */
    public void sharegoogleplus(String text) {

        if (appGplusInstalledOrNot()) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setPackage("com.google.android.apps.plus");
            startActivity(shareIntent);
        } else {
            String PACKAGE_NAME = "com.google.android.apps.plus";
            Utils.goToPlayStore(getActivity(), PACKAGE_NAME);

        }
    }

    private boolean appGplusInstalledOrNot() {
        boolean app_installed;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // and that exception is the only way this method returns false.
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Log.i("appGplusInstalledOrNot", app_installed + "");
        return app_installed;
    }

    /**
     * Both helpers return the current page plus a step. For example, page 2 with -1 gives 1. They
     * are used only by the arrow clicks.
     */
    private int getItemofviewpager(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private int getItemofviewpager1(int i) {
        return viewPagerMenu.getCurrentItem() + i;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Banner version of the menu page logic: it lights one dot and shows or hides the arrows at
     * the ends. It leaves currentPageViewPager alone, so the banner timer keeps its own count.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));

        if ((position + 1) == dotsCount) {
            img_previous.setVisibility(View.VISIBLE);
            img_next.setVisibility(View.GONE);
        } else if (position == 0) {
            img_next.setVisibility(View.VISIBLE);
            img_previous.setVisibility(View.GONE);
        } else {
            img_next.setVisibility(View.VISIBLE);
            img_previous.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCategoryClickListener(int position) {
        // A gallery tap jumps the menu pager to that image. The menu page listener then sets
        // currentPage, so auto-advance continues from there.
        viewPagerMenu.setCurrentItem(position);
    }

    /**
     * Used only when initialization is retried through getYouTubePlayerProvider. Unless the player
     * was restored, it cues the video id given here.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider youTubePlayerProvider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (!wasRestored) {
            youTubePlayer.cueVideo("fhWaJi1Hsfo");
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider youTubePlayerProvider, YouTubeInitializationResult youTubeInitializationResult) {

        // A recoverable error shows the library's dialog under RECOVERY_REQUEST, and its result
        // leads back to a retry in onActivityResult. Other errors show a toast.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(mainActivity, RECOVERY_REQUEST).show();
        } else {
            String error = String.format("Error", youTubeInitializationResult.toString());
            Toast.makeText(mainActivity, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the picked place and passes its address to the callback set by the ticket dialog's
        // from or to row. A cancelled picker, or any result code other than RESULT_OK, leaves the
        // field unchanged.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                mResultCallback.onSuccess(place.getAddress().toString());
            }
        }

        // Returning from the YouTube recovery dialog retries initialization with the class-level
        // key, and results go to this fragment's listener methods.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
        }
    }

    /**
     * Assigned in initUI from the child fragment manager and used by initializeYoutubePlayer.
     */
    private YouTubePlayerSupportFragment youTubePlayerFragment;

    /**
     * Returns the view-based provider that the recovery retry in onActivityResult initializes.
     */
    public YouTubePlayer.Provider getYouTubePlayerProvider() {

        return youTubeView;
    }
}
