/*
 * Builds a vertically scrolling home page from one request to video/api/getFilterDetail. It stacks
 * vlayout sub-adapters in a fixed order into a DelegateAdapter on a CentreTvRecyclerView. Loading
 * is gated by dataReady, the visible hint and dataLoaded, so one request goes out per created
 * view, and another after a failure. Key handling on the list decides when the host
 * NewVodHomeActivity shows its tab bar and when Up or Back presses go to keyHandler; on touch
 * devices a scroll listener drives the up-tab instead. showLoading and dismissLoading toggle the
 * vod_header layout rather than a dialog.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.actiontv.tv.mo.R;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.adapter.CardAdapter;
import com.lanvelor.adapter.ChannelAdapter;
import com.lanvelor.adapter.GridAdapter;
import com.lanvelor.adapter.ListAdapter;
import com.lanvelor.adapter.PosterAdapter;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.ClickUtil;
import com.lanvelor.util.HttpUtil;
import com.lanvelor.view.CentreTvRecyclerView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.ui.callback.KeyEventListener;
import app.ui.callback.ResponseCallback;

public class HomeContentFragment extends BaseFragment {

    private CentreTvRecyclerView movieList;
    private LinearLayout headerLayout;
    private int movieIndexThreshold = 5;//焦点位置小于这个值时显示tab
    private int scrollState;//recylerview滚动状态
    private boolean dataReady;//视图是否已创建
    public boolean dataLoaded;//是否已经加载过数据了
    private DelegateAdapter delegateAdapter;
    /**
     * Sub-adapters appended by the add methods. Their order of addition is the order of sections
     * on screen. initRecyclerView creates a new list, so each new view starts empty.
     */
    private List<DelegateAdapter.Adapter> adapters;
    /**
     * Set through setKeyHandler. The Back branch calls it without a null check, so it must be set
     * before the list can receive Back.
     */
    private KeyEventListener keyHandler;

    private void initRecyclerView() {
        movieList = rootView.findViewById(R.id.recycler_view);
        // Starts at 9. requestSections lowers it to 8 when the response has no first dramas.
        movieList.setShouldMovieIndex(9);

        // Shares the host activity's view pool, so this fragment must be attached to a
        // NewVodHomeActivity; any other activity fails the cast.
        movieList.setRecycledViewPool(((NewVodHomeActivity) getActivity()).getRecycledViewPool());

        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext(), VirtualLayoutManager.VERTICAL, false);
        movieList.setLayoutManager(virtualLayoutManager);

        delegateAdapter = new DelegateAdapter(virtualLayoutManager, true);

        adapters = new LinkedList<>();
        movieList.setOnInterceptListener(new KeyEventListener() {
            @Override
            public boolean onInterceptKey(final KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //列表顶部按上键时交给keyHandler处理
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        logger.debug("11111111111KEYCODE_DPAD_UP");
                        // Up is passed on only when the list cannot scroll further up and the
                        // focused index is 0 or 1. If keyHandler returns false, or is unset, the
                        // list handles the key itself.
                        if (!movieList.canScrollVertically(-1)) {
                            logger.debug("11111111111拦截了");
                            if(movieList.getCurFocusViewIndex()<2){
                                if(null !=keyHandler){
                                    if(keyHandler.onInterceptKey(event)){
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Back always scrolls to the top, shows the tab bar, notifies keyHandler
                        // and consumes the event, whatever keyHandler returns.
                        movieList.scrollBackTo(0);
                        ((NewVodHomeActivity) getActivity()).setTabVisibility(View.VISIBLE);
                        keyHandler.onInterceptKey(event);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public void onKeyBefore(final int position) {
                logger.debug("onKeyBefore position" + position);
                //触屏模式下tab的显示逻辑在onScrolled里处理
                if (ClickUtil.isTouchDevice())
                    return;

                // The tab bar shows only while focus is below the threshold. The threshold is 5, or
                // 8 when the response lacks first dramas.
                if (position < movieIndexThreshold) {
                    ((NewVodHomeActivity) getActivity()).setTabVisibility(View.VISIBLE);
                } else {
                    ((NewVodHomeActivity) getActivity()).setTabVisibility(View.GONE);
                }
            }
        });

        // The scroll listener is added only on touch devices, matching the early return in
        // onKeyBefore.
        if (ClickUtil.isTouchDevice()) {
            movieList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // SETTLING is not stored. A fling that follows a drag therefore keeps
                    // scrollState at DRAGGING, and onScrolled keeps updating the up-tab until the
                    // list goes idle.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE)
                        scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolls caused by code rather than by a drag, such as scrollBackTo, leave
                    // the up-tab unchanged.
                    if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING)
                        return;

                    // An offset of 11 px hides the up-tab and 10 px shows it. INVISIBLE keeps the
                    // tab's space in the layout.
                    if (recyclerView.computeVerticalScrollOffset() > 10) {
                        ((NewVodHomeActivity) getActivity()).setTabUpVisibility(View.INVISIBLE);
                    } else {
                        ((NewVodHomeActivity) getActivity()).setTabUpVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 分类GridLayout
     */
    private void addCategoryGrid(List<NewVodCateInfo> cateInfos) {
        // Six equal columns. Unlike the other grids, it sets no bottom margin.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(6);
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setWeights(new float[]{16.6f,16.6f,16.6f,16.6f,16.6f,16.6f});

        ListAdapter listAdapter = new ListAdapter(getContext(), gridLayoutHelper, cateInfos);
        adapters.add(listAdapter);
    }

    /**
     * 第一个分类网格布局
     */
    private void addFirstDramaGrid(List<NewDramaInfo> dramaInfos) {
        // Two equal columns, with the same dimension used for both the bottom margin and the gap.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setWeights(new float[]{50,50});

        GridAdapter gridAdapter = new GridAdapter(getContext(), gridLayoutHelper, dramaInfos);
        adapters.add(gridAdapter);
    }

    /**
     * 首页单列addSectionTitle布局
     */
    private void addSectionTitle(String name) {
        // A single-cell row that only shows the section name.
        SingleLayoutHelper singlelayouthelper = new SingleLayoutHelper();
        ChannelAdapter channelAdapter = new ChannelAdapter(singlelayouthelper, name);
        adapters.add(channelAdapter);

    }

    /**
     * 首页多列网格布局
     */
    private void addOperationDramaGrid(String category, int cateID, List<NewDramaInfo> dramaInfos) {
        // Six equal columns with the card gap between them, one row set per filter group.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(6);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.card_horizontal_gap));
        gridLayoutHelper.setWeights(new float[]{16.6f,16.6f,16.6f,16.6f,16.6f,16.6f});

        PosterAdapter posterAdapter = new PosterAdapter(getContext(), gridLayoutHelper, category, cateID, dramaInfos);
        adapters.add(posterAdapter);
    }

    /**
     * 最后更新的网格布局
     */
    private void addLastDramaGrid(List<NewDramaInfo> dramaInfos) {
        // Four equal columns for the latest dramas, using the card gap.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.card_horizontal_gap));
        gridLayoutHelper.setWeights(new float[]{25,25,25,25});

        SectionAdapter sectionAdapter = new SectionAdapter(getContext(), gridLayoutHelper, dramaInfos);
        adapters.add(sectionAdapter);
    }

    /**
     * filter多列网格布局
     */
    private void addFilterDramaGrid(String category, int cateID, List<NewDramaInfo> dramaInfos) {
        // Four equal columns for filter groups when the cpid matches in requestSections, using the
        // margin dimension as the gap.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.home_first_layout_margin_bottom));
        gridLayoutHelper.setWeights(new float[]{25,25,25,25});

        CardAdapter cardAdapter = new CardAdapter(getContext(), gridLayoutHelper, category, cateID, dramaInfos);
        adapters.add(cardAdapter);
    }

    public void focusFirstItem() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) movieList.getLayoutManager();
            // getChildAt(0) is the first attached child view. After scrolling, that is the first
            // child on screen, not adapter position 0. With no children, nothing happens.
            View focusView = layoutManager.getChildAt(0);
            logger.debug("initFirstFocusView  focusView==null" + (focusView == null));
            if (focusView != null) {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        } catch (Exception e) {
            // Any exception, such as a call made before movieList is assigned, is logged and
            // swallowed.
            logger.debug("HomeContentFragment_new initFirstFocusView Exception=" + e.getMessage());
        }
    }

    public boolean isHeaderVisible() {
        if (null == headerLayout) {
            return false;
        }
        // Because showLoading and dismissLoading toggle the header, this reports whether a load is
        // still in progress or has failed.
        return headerLayout.getVisibility() == View.VISIBLE;
    }

    public void setKeyHandler(KeyEventListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    /**
     * 数据请求入口
     */
    private void requestSections() {
        logger.debug("HomeContentFragment   initData");
        showLoading();
        Map<String, String> paramMap = new HashMap<>();
        // The fragment must be created with arguments. A missing cpid is sent as "0".
        paramMap.put("cpId", "" + getArguments().getInt("cpid", 0));

        HttpUtil.request("video/api/getFilterDetail", paramMap, new ResponseCallback<HomeVodBean>() {
            @Override
            public void onSuccess(HomeVodBean homeVodBean) {
                //先加第一个网格布局
                if (null != homeVodBean.getFirstDramas() && homeVodBean.getFirstDramas().size() != 0) {
                    addFirstDramaGrid(homeVodBean.getFirstDramas());
                } else {
                    // Without first dramas, later sections move up, so both the tab threshold and
                    // the list's index are set to 8.
                    movieIndexThreshold = 8;
                    movieList.setShouldMovieIndex(8);
                }
                //最后更新的普通排列网格布局
                addLastDramaGrid(homeVodBean.getLastDramas());

                addCategoryGrid(homeVodBean.getFilterInfos());

                // Each filter group adds a title row followed by a grid. The title falls back to
                // the tag name when the tag title is empty, but the grid always receives the tag
                // title. For example, title "" and name "Drama" show "Drama" above a grid whose
                // category is "".
                for (HomeVodBean.HomeFilterDramas filterDramas : homeVodBean.getFilterDramas()) {
                    if (TextUtils.isEmpty(filterDramas.getOperationTagTitle()))
                        addSectionTitle(filterDramas.getOperationTagName());
                    else
                        addSectionTitle(filterDramas.getOperationTagTitle());
                    // A cpid of 227 or 147 selects the four-column CardAdapter. Every other cpid
                    // gets the six-column PosterAdapter.
                    if (getArguments().getInt("cpid", 0) == 227 || getArguments().getInt("cpid", 0) == 147)
                        addFilterDramaGrid(filterDramas.getOperationTagTitle(), filterDramas.getOperationTagId(), filterDramas.getDramas());
                    else
                        addOperationDramaGrid(filterDramas.getOperationTagTitle(), filterDramas.getOperationTagId(), filterDramas.getDramas());
                }

                // The list is attached to the adapter only after every section has been added, in
                // this fixed order: first dramas, latest dramas, categories, then the filter
                // groups.
                delegateAdapter.setAdapters(adapters);
                movieList.setAdapter(delegateAdapter);
                dismissLoading();
            }

            // The header stays visible, and dataLoaded is cleared so that the page asks again
            // the next time it is shown.
            @Override
            public void onFailure(String message) {
                dataLoaded = false;
            }
        });
    }

    @Override
    public void dismissLoading() {
        if (null != headerLayout) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        if (dataReady && getUserVisibleHint() && !dataLoaded) {
            // dataLoaded is set before the request goes out. If onCreateView and
            // setUserVisibleHint both call this, only one request is sent.
            dataLoaded = true;
            requestSections();
        }
    }

    @Override
    public void showLoading() {
        if (null != headerLayout) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.home_content_fragment, null);
        logger.debug("baseFragment      onCreateView");
        headerLayout = rootView.findViewById(R.id.vod_header);
        initRecyclerView();
        // Set only after initRecyclerView, so request callbacks always find movieList, the adapter
        // list and the DelegateAdapter ready.
        dataReady = true;
        // Called directly because a visible hint that arrived before the view existed was skipped
        // by loadIfVisible, since rootView was still null.
        loadData();
        return rootView;
    }

    /**
     * A new view starts empty, so it loads again; the bus lets go of this fragment, and its next
     * view registers it again.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        dataLoaded = false;
        super.onDestroyView();
    }
}
