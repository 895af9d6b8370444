/*
 * Runs a TV home screen: a horizontal tab bar sits above a ViewPager that holds one fragment per
 * tab, and D-pad focus moves between the bar, the top buttons and page content. initTabData builds
 * the tab list, then setupTabList and setupPages wire both adapters. Focusing a tab posts message
 * 9000 to the handler, which switches the pager to that tab. Content pages that have not loaded
 * wait one second, with the pager hidden, before the switch. onCreate also starts six local proxy
 * servers on ports 5000–5005. They are stopped in onDestroy and on a confirmed exit, which also
 * clears session and cache, posts FinishEvent and kills the process.
 */
package com.lanvelor.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.fragment.AccountFragment;
import app.ui.fragment.BaseFragment;
import app.ui.fragment.ChannelPage;
import app.ui.fragment.HomeContentFragment;
import app.ui.fragment.RecommendPage;

import app.ui.listener.KeyEventListener;

import com.lanvelor.R;
import com.lanvelor.adapter.CardAdapter;
import com.lanvelor.adapter.ChannelAdapter;
import com.lanvelor.adapter.GridAdapter;
import com.lanvelor.adapter.ListAdapter;
import com.lanvelor.adapter.PageAdapter;
import com.lanvelor.adapter.PosterAdapter;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.adapter.TabListAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.TabDataBean;
import com.lanvelor.service.LocalProxyServer;
import com.lanvelor.util.ClickUtil;
import com.lanvelor.util.SessionManager;
import com.lanvelor.util.CacheManager;
import com.lanvelor.view.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewVodHomeActivity extends BaseActivity
        implements View.OnClickListener,
        View.OnFocusChangeListener,
        TabListAdapter.OnTabListener,
        View.OnKeyListener {
  /**
   * Shows the icon for the focused tab, taken from tabIconIds in onTabFocusChanged.
   */
  private ImageView tabIcon;

  private TvRecyclerView tabList;
  private ViewPager pager;
  private LinearLayout contactButton;
  private LinearLayout searchButton;
  private LinearLayout favoriteButton;
  private LinearLayout historyButton;
  private LinearLayout refreshButton;
  private RelativeLayout rootLayout;
  private LinearLayout listContainer;
  private ImageView listBackground;
  private TabListAdapter tabAdapter;
  /**
   * Tab order here is the contract for pages and tabIconIds: index 0 is live, 1 is channels, the
   * last is account (cpId 999), and every index in between is a content provider.
   */
  private List<TabDataBean> tabs;
  /**
   * Parallel to tabs: 0 is RecommendPage, 1 is ChannelPage, 2 up to size-2 are HomeContentFragment
   * and the last is AccountFragment. The casts in setupTabList and onTabFocusChanged depend on
   * this layout.
   */
  private List<BaseFragment> pages;
  private PageAdapter pageAdapter;
  /**
   * Position of the last page selected through switchPage; onKey uses it to send focus back to the
   * matching tab.
   */
  private int tabIndex;
  /**
   * While true, both switchPage and onTabFocusChanged return without doing anything.
   */
  private boolean switching = false;
  /**
   * One drawable per tab position, 16 entries in the same order as the 16 tabs; a position past
   * the end falls back to the last entry.
   */
  private int[] tabIconIds = {
          R.drawable.tab_icon_default,
          R.drawable.tab_icon_default,
          R.drawable.tab_icon_cp135,
          R.drawable.tab_icon_cp129,
          R.drawable.tab_icon_cp130,
          R.drawable.tab_icon_cp323,
          R.drawable.tab_icon_cp134,
          R.drawable.tab_icon_cp131,
          R.drawable.tab_icon_cp132,
          R.drawable.tab_icon_cp147,
          R.drawable.tab_icon_cp133,
          R.drawable.tab_icon_cp227,
          R.drawable.tab_icon_cp222,
          R.drawable.tab_icon_cp221,
          R.drawable.tab_icon_cp232,
          R.drawable.tab_icon_default
  };
  private Handler handler;
  /**
   * Each server listens on its own port, 5000 through 5005, created and started in
   * startProxyServers.
   */
  private LocalProxyServer proxyServer1,
      proxyServer2,
      proxyServer3,
      proxyServer4,
      proxyServer5,
      proxyServer6;
  /**
   * Created on the first Back key and reused after that, so onExitDismissed can read its confirmed
   * state.
   */
  private ConfirmDialog exitDialog;
  private RecyclerView.RecycledViewPool recycledViewPool;
  /**
   * Holds the latest hide animation so that a later show request can cancel it partway.
   */
  private ValueAnimator hideAnimator;

  /**
   * Builds the 16 tabs in a fixed order: live (cpId 0), channels (5), 14 providers identified by
   * cpId, and account (999). It must run after bindViews, because both setup calls at its end use
   * tabList and pager.
   */
  private void initTabData() {
    tabs = new ArrayList<TabDataBean>();
    TabDataBean tab = new TabDataBean();
    tab.setName(getString(R.string.tab_live));
    tab.setCpId(0);
    tabs.add(tab);
    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_channels));
    tab.setCpId(5);
    tabs.add(tab);
    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp135));
    tab.setCpId(135);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp129));
    tab.setCpId(129);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp130));
    tab.setCpId(130);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp323));
    tab.setCpId(323);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp134));
    tab.setCpId(134);
    tabs.add(tab);
    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp131));
    tab.setCpId(131);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp132));
    tab.setCpId(132);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp147));
    tab.setCpId(147);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp133));
    tab.setCpId(133);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp227));
    tab.setCpId(227);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp222));
    tab.setCpId(222);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_cp221));
    tab.setCpId(221);
    tabs.add(tab);
    tab = new TabDataBean();
    tab.setName("Hbo");
    tab.setCpId(232);
    tabs.add(tab);

    tab = new TabDataBean();
    tab.setName(getString(R.string.tab_account));
    tab.setCpId(999);
    tabs.add(tab);
    // Runs before setupPages, which sizes its content loop from tabs.
    setupTabList();
    setupPages();
  }

  /**
   * Creates all six servers on the calling thread but starts them on one background thread, in
   * port order. They share one try block, so an exception from one start skips the starts after
   * it; the error is only printed.
   */
  private void startProxyServers() {
    proxyServer1 = new LocalProxyServer(5000);
    proxyServer2 = new LocalProxyServer(5001);
    proxyServer3 = new LocalProxyServer(5002);
    proxyServer4 = new LocalProxyServer(5003);
    proxyServer5 = new LocalProxyServer(5004);
    proxyServer6 = new LocalProxyServer(5005);
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  if (proxyServer1 != null) {
                    proxyServer1.start();
                  }
                  if (proxyServer2 != null) {
                    proxyServer2.start();
                  }
                  if (proxyServer3 != null) {
                    proxyServer3.start();
                  }
                  if (proxyServer4 != null) {
                    proxyServer4.start();
                  }
                  if (proxyServer5 != null) {
                    proxyServer5.start();
                  }
                  if (proxyServer6 != null) {
                    proxyServer6.start();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            })
            .start();
  }

  /**
   * Records index as tabIndex and jumps the pager straight to it without a smooth scroll.
   */
  private void switchPage(boolean immediately, int index) {
    if (switching) {
      return;
    }
    this.tabIndex = index;

    this.pager.setCurrentItem(this.tabIndex, false);
  }

  /**
   * Builds one fragment per tab. Each fragment gets a KeyEventListener whose interceptKey moves
   * focus back to that page's own tab and consumes the key, while handleKey always declines.
   */
  private void setupPages() {
    pages = new ArrayList<BaseFragment>();
    RecommendPage recommendPage = new RecommendPage();
    recommendPage.setKeyHandler(
            new KeyEventListener() {
              @Override
              public boolean handleKey(KeyEvent event) {
                return false;
              }

              @Override
              public boolean interceptKey(KeyEvent event) {
                // Focus returns to tab 0 only when its view is laid out; the key is consumed
                // either way.
                if (tabList.getLayoutManager().findViewByPosition(0) != null)
                  tabList.getLayoutManager().findViewByPosition(0).requestFocus();
                return true;
              }

              @Override
              public void onPositionChanged(int index) {}
            });
    pages.add(recommendPage);//   0
    ChannelPage channelPage = new ChannelPage();
    channelPage.setKeyHandler(
            new KeyEventListener() {
              @Override
              public boolean handleKey(KeyEvent event) {
                return false;
              }

              @Override
              public boolean interceptKey(KeyEvent event) {
                tabList.getLayoutManager().findViewByPosition(1).requestFocus();
                return true;
              }

              @Override
              public void onPositionChanged(int index) {}
            });

    pages.add(channelPage);//   1
    // Covers every tab except the first two and the last. With 16 tabs, i runs from 2 to 14,
    // giving 13 content pages, so pages ends with 16 entries that line up with tabs.
    for (int i = 2; i < tabs.size() - 1; i += 1) {
      final HomeContentFragment vodPage = new HomeContentFragment();
      Bundle args = new Bundle();
      args.putInt("cpid", tabs.get(i).getCpId());
      vodPage.setArguments(args);
      // A final copy of i is captured so that each listener refocuses its own tab instead of the
      // loop's last value.
      final int position = i;
      vodPage.setKeyHandler(
              new KeyEventListener() {
                @Override
                public boolean handleKey(KeyEvent event) {
                  return false;
                }

                @Override
                public boolean interceptKey(KeyEvent event) {
                  tabList.getLayoutManager().findViewByPosition(position).requestFocus();
                  return true;
                }

                @Override
                public void onPositionChanged(int index) {}
              });
      pages.add(vodPage);
    }
    AccountFragment accountFragment = new AccountFragment();
    accountFragment.setKeyHandler(
            new KeyEventListener() {
              @Override
              public boolean handleKey(KeyEvent event) {
                return false;
              }

              @Override
              public boolean interceptKey(KeyEvent event) {
                // The account tab is always the last position, so its index is derived from
                // tabs.size().
                tabList.getLayoutManager().findViewByPosition(tabs.size() - 1).requestFocus();

                return true;
              }

              @Override
              public void onPositionChanged(int index) {}
            });
    pages.add(accountFragment);
    pageAdapter = new PageAdapter(getSupportFragmentManager());
    pager.setAdapter(pageAdapter);
    pageAdapter.setPages(pages);
    // The limit equals the page count (16), so the pager keeps every fragment alive rather than
    // recreating pages as the user moves across tabs.
    pager.setOffscreenPageLimit(pages.size());

    pager.setCurrentItem(0);
  }

  /**
   * Lays the tabs out horizontally and intercepts D-pad Down to hand focus to the focused tab's
   * page. The adapter reports clicks and focus changes back to this activity through
   * OnTabListener.
   */
  private void setupTabList() {
    tabList.setLayoutManager(
        new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
    tabList.setOnInterceptListener(
            new KeyEventListener() {
              @Override
              public boolean handleKey(KeyEvent event) {
                return false;
              }

              @Override
              public boolean interceptKey(KeyEvent event) {

                // DPAD down on the tab bar moves focus into the current page
                if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                  // The page type is chosen by position: 0 and 1 use focusContent, the last tab
                  // uses requestInitialFocus, and every other position is a HomeContentFragment.
                  if (tabAdapter.getFocusedPosition() == 0) {
                    ((RecommendPage) pages.get(tabAdapter.getFocusedPosition())).focusContent();
                  } else if (tabAdapter.getFocusedPosition() == 1) {
                    ((ChannelPage) pages.get(tabAdapter.getFocusedPosition())).focusContent();
                  } else if (tabAdapter.getFocusedPosition() == (tabs.size() - 1)) {
                    ((AccountFragment) pages.get(tabAdapter.getFocusedPosition())).requestInitialFocus();
                  } else {
                    // While the content page's header is visible, Down is consumed and focus stays
                    // on the tab bar.
                    if (((HomeContentFragment) pages.get(tabAdapter.getFocusedPosition())).isHeaderVisible()) {
                      return true;
                    }
                    ((HomeContentFragment) pages.get(tabAdapter.getFocusedPosition())).focusFirstItem();
                  }
                  // Rebinds the tab views once focus has moved into the page.
                  tabAdapter.notifyDataSetChanged();
                  return true;
                }

                return false;
              }

              @Override
              public void onPositionChanged(int index) {}
            });

    tabAdapter = new TabListAdapter(tabList, tabs, this);
    tabList.setAdapter(tabAdapter);
    // Waits for the first layout in which the bar has a nonzero size, removes itself so it runs
    // only once, and then focuses the first tab.
    tabList
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                int width = tabList.getWidth();
                int height = tabList.getHeight();
                if (width > 0 && height > 0) {
                  // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
                  // deprecated removeGlobalOnLayoutListener.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tabList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  } else {
                    tabList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
                  tabList.getChildAt(0).requestFocus();
                }
              }
            });
  }

  /**
   * The refresh button gets a click listener but no key listener, so onKey only ever sees the
   * other four buttons.
   */
  private void bindViews() {
    rootLayout = findViewById(R.id.rootLayout);
    listContainer = findViewById(R.id.listContainer);
    listBackground = findViewById(R.id.listBackground);
    tabList = findViewById(R.id.tabList);
    tabIcon = findViewById(R.id.tabIcon);
    searchButton = findViewById(R.id.searchButton);
    refreshButton = findViewById(R.id.refreshButton);
    favoriteButton = findViewById(R.id.favoriteButton);
    historyButton = findViewById(R.id.historyButton);
    contactButton = findViewById(R.id.contactButton);
    pager = findViewById(R.id.pager);
    historyButton.setOnClickListener(this);
    favoriteButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    contactButton.setOnClickListener(this);
    refreshButton.setOnClickListener(this);
    historyButton.setOnKeyListener(this);
    favoriteButton.setOnKeyListener(this);
    searchButton.setOnKeyListener(this);
    contactButton.setOnKeyListener(this);
    // When ClickUtil asks for it, the root stops clipping its children, so they can draw outside
    // their parents' bounds.
    if (ClickUtil.shouldDisableClipping()) {
      rootLayout.setClipChildren(false);
    }
  }

  /**
   * Runs on every dismissal but acts only when the dialog was confirmed. Teardown order: analytics
   * sign-off, session release, cache clear, work thread quit, proxy stops, FinishEvent, then the
   * process kill and exit.
   */
  private void onSignOutDismissed(ConfirmDialog confirmDialog, DialogInterface dialogInterface) {
    if (confirmDialog.isConfirmed()) {
      MobclickAgent.onProfileSignOff();
      SessionManager.getInstance().release();
      CacheManager.getInstance().clear();
      MyApplication.getInstance().getWorkThread().quit();
      if (proxyServer1 != null) {
        proxyServer1.stop();
      }
      if (proxyServer2 != null) {
        proxyServer2.stop();
      }
      if (proxyServer3 != null) {
        proxyServer3.stop();
      }
      if (proxyServer4 != null) {
        proxyServer4.stop();
      }
      if (proxyServer5 != null) {
        proxyServer5.stop();
      }
      if (proxyServer6 != null) {
        proxyServer6.stop();
      }
      // The event is posted before the process is killed, so subscribers get a chance to react
      // first.
      EventBus.getDefault().post(new FinishEvent());

      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
  }

  /**
   * Same teardown as onSignOutDismissed, but it reads the confirmed state from the shared
   * exitDialog rather than from the dismissed dialog.
   */
  private void onExitDismissed(DialogInterface dialogInterface) {
    if (exitDialog.isConfirmed()) {
      MobclickAgent.onProfileSignOff();
      SessionManager.getInstance().release();
      CacheManager.getInstance().clear();
      MyApplication.getInstance().getWorkThread().quit();
      if (proxyServer1 != null) {
        proxyServer1.stop();
      }
      if (proxyServer2 != null) {
        proxyServer2.stop();
      }
      if (proxyServer3 != null) {
        proxyServer3.stop();
      }
      if (proxyServer4 != null) {
        proxyServer4.stop();
      }
      if (proxyServer5 != null) {
        proxyServer5.stop();
      }
      if (proxyServer6 != null) {
        proxyServer6.stop();
      }
      EventBus.getDefault().post(new FinishEvent());
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
  }

  /**
   * Animates the bar views' alpha and the pager's top margin together. Both use integer values
   * 0–50 divided by 50. Show runs 0→50 over 50 ms; hide runs 50→0 over 80 ms. For example, an
   * animated value of 25 gives alpha 0.5 and a top margin of half the tab bar height.
   */
  public void setTabVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      // Only VISIBLE and GONE are acted on. A request matching the bar's current state returns at
      // once, so repeated calls don't restart the animation; a hide still running is cancelled.
      if (tabList.getVisibility() == View.VISIBLE && (hideAnimator == null || !hideAnimator.isRunning())) {
        return;
      }
      if (hideAnimator != null) {
        hideAnimator.cancel();
      }
      int duration = 50;
      // This show animator is not stored, so nothing can cancel it once it has started.
      ValueAnimator animator = ValueAnimator.ofInt(0, duration);
      animator.setDuration(duration);
      animator.addUpdateListener(
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              int value = (Integer) animation.getAnimatedValue();
              float alpha = value / 50.0f;
              tabList.setAlpha(alpha);
              listBackground.setAlpha(alpha);
              listContainer.setAlpha(alpha);
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
              // At value 50 the alpha is 1.0 and the margin equals the full tab bar height, so the
              // pager sits directly under the bar again.
              layoutParams.topMargin = (int) (getResources().getDimension(R.dimen.tab_bar_height) * alpha);
              pager.setLayoutParams(layoutParams);
              // Set on every frame so the bar becomes visible on the first update, even if a
              // cancelled hide had already made it GONE.
              tabList.setVisibility(View.VISIBLE);
            }
          });
      animator.start();
    } else if (visibility == View.GONE) {
      if (tabList.getVisibility() == View.GONE) {
        return;
      }
      int duration = 50;
      // Stored in hideAnimator so that a show request can cancel it.
      ValueAnimator animator = hideAnimator = ValueAnimator.ofInt(duration, 0);
      animator.setDuration(duration + 30);
      // The same LayoutParams object is changed and reapplied on every frame.
      final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
      final float maxMargin = getResources().getDimension(R.dimen.tab_bar_height);
      animator.addUpdateListener(
              new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  float alpha = value / 50.0f;
                  tabList.setAlpha(alpha);
                  listBackground.setAlpha(alpha);
                  listContainer.setAlpha(alpha);
                  params.topMargin = (int) (maxMargin * alpha);
                  pager.setLayoutParams(params);
                  // The last frame gives the integer value 0, and 0 / 50.0f is exactly 0.0f, so
                  // the bar goes GONE only at the end of the fade.
                  if (alpha == 0.0f) {
                    tabList.setVisibility(View.GONE);
                  }
                }
              });
      animator.start();
    }
  }

  /**
   * Unlike setTabVisibility, this switches at once, handles INVISIBLE instead of GONE and
   * leaves the pager margin alone. Only tabList's state decides the early return.
   */
  public void setTabUpVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      if (tabList.getVisibility() == View.VISIBLE) {
        return;
      }
      // The bar, its background and its container always switch together.
      tabList.setVisibility(View.VISIBLE);
      listBackground.setVisibility(View.VISIBLE);
      listContainer.setVisibility(View.VISIBLE);
    } else if (visibility == View.INVISIBLE) {
      if (tabList.getVisibility() == View.INVISIBLE) {
        return;
      }
      tabList.setVisibility(View.INVISIBLE);
      listBackground.setVisibility(View.INVISIBLE);
      listContainer.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {}

  /**
   * Tab 0 opens the full-screen player in a new task and flags the recommend page. The channels
   * tab and the last tab do nothing. Every other tab opens NewCategoryActivity for that tab's
   * cpId.
   */
  @Override
  public void onTabClick(View view, int position, TabDataBean tab) {
    if (position == 0) {
      startActivity(new Intent(activity, FullScreenPlayerActivity.class).addFlags(
                      Intent.FLAG_ACTIVITY_NEW_TASK));
            ((RecommendPage)pages.get(0)).livePlayerOpened=true;
      return;
    } else if (position == 1) {
      return;
    } else if (position == tabAdapter.getItemCount() - 1) {
      return;
    }
    Intent intent = new Intent(getApplicationContext(), NewCategoryActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("cpid", tabs.get(position).getCpId());
    startActivity(intent);
  }

  /**
   * On focus, updates the tab icon and replaces any pending message 9000 with one for this
   * position, so quick focus moves switch only to the last tab reached. For example, moving from
   * tab 2 to tab 3 within a second cancels tab 2's delayed switch. On focus loss, the tab views
   * are rebound.
   */
  @Override
  public void onTabFocusChanged(boolean hasFocus, int position, TabDataBean tab) {
    if (switching) {
      return;
    }
    if (hasFocus) {
      if (position > (tabIconIds.length - 1)) {
        tabIcon.setImageResource(tabIconIds[tabIconIds.length - 1]);
      } else {
        tabIcon.setImageResource(tabIconIds[position]);
      }
      // Removing the pending message first keeps only one page switch queued at a time.
      handler.removeMessages(9000);
      Message msg = Message.obtain();
      msg.what = 9000;
      msg.arg1 = position;
      // content pages that have not loaded yet are hidden and switched to after a delay
      if (position > 1 && position < tabs.size() - 1) {
        if (!((HomeContentFragment) pages.get(position)).dataLoaded) {
          // The pager stays hidden until the handler makes it visible again and switches the page
          // one second later.
          pager.setVisibility(View.GONE);
          handler.sendMessageDelayed(msg, 1000);
        } else {
          handler.sendMessageDelayed(msg, 0);
        }
      } else {
        handler.sendMessageDelayed(msg, 0);
      }
    } else {
      // RecyclerView throws if notifyDataSetChanged is called while it is computing a layout, so
      // the rebind is skipped then, and also while the list is scrolling.
      if (!tabList.isComputingLayout() && tabList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
        tabAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Builds a new ConfirmDialog on each call; when it is dismissed, onSignOutDismissed decides
   * whether to tear down.
   */
  @Override
  public void onBackPressed() {
    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
    confirmDialog.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            onSignOutDismissed(confirmDialog, dialogInterface);
          }
        });
    confirmDialog.show();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.historyButton) {
      startActivity(new Intent(getApplicationContext(), NewHistoryActivity.class));
    } else if (v.getId() == R.id.favoriteButton) {
      startActivity(new Intent(getApplicationContext(), NewFavoriteActivity.class));
    } else if (v.getId() == R.id.searchButton) {
      Intent intent = new Intent();
      intent.setClass(getApplicationContext(), NewSearchActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("title", "title");
      startActivity(intent);
    } else if (v.getId() == R.id.contactButton) {
      startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
    } else if (v.getId() == R.id.refreshButton) {
      // The refresh button starts voice search instead of refreshing.
      startVoiceSearch();
    } else if (v.getId()==R.id.live_button){
      startActivity(new Intent(NewVodHomeActivity.this, FullScreenPlayerActivity.class).addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK));
    }else {
      // Any other clicked view refreshes the page that is currently shown.
      pages.get(pager.getCurrentItem()).onRefresh();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: views are bound before initTabData uses them, and pages exist before the
    // destination check casts pages.get(0).
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vod_home);
    bindViews();
    initTabData();
    // onTabFocusChanged posts to handler, so it must exist before the first layout pass focuses a
    // tab. Message 9000 carries the tab position in arg1.
    handler =
        new Handler() {
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pager.setVisibility(View.VISIBLE);
            switchPage(false, msg.arg1);
          }
        };

    startProxyServers();
    // A destination extra containing "live" opens the full-screen player at once and flags the
    // recommend page, the same way clicking tab 0 does.
    String destination = getIntent().getStringExtra("destination");
    if (!TextUtils.isEmpty(destination)) {
      if (destination.contains("live")) {
        startActivity(new Intent(activity, FullScreenPlayerActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK));
          ((RecommendPage)pages.get(0)).livePlayerOpened=true;
        return;
      }

    }
  }

  @Override
  protected void onDestroy() {
    // Releases the session and clears the cache before stopping the proxies.
    SessionManager.getInstance().release();
    CacheManager.getInstance().clear();
    // The local proxies free their ports, so a later home can start its own.
    for (LocalProxyServer proxyServer : new LocalProxyServer[]{proxyServer1, proxyServer2, proxyServer3,
        proxyServer4, proxyServer5, proxyServer6}) {
      if (proxyServer != null) {
        proxyServer.stop();
      }
    }
    super.onDestroy();
  }

  /**
   * Handles key-down events for the four top buttons. Down from any of them, and Left from search,
   * return focus to the tab of the selected page (tabIndex). Right on the contact button is
   * consumed, so focus cannot move past it. Everything else is left to default handling.
   */
  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
        switch (view.getId()) {
          case R.id.historyButton:
          case R.id.favoriteButton:
          case R.id.searchButton:

          case R.id.contactButton:
            {
              logger.debug("onKey  tabIndex=" + tabIndex);
              logger.debug("onKey  tabIndex=" + tabList.getLayoutManager().getChildCount());
              logger.debug("onKey  tabIndex=" + tabList.getLayoutManager().getItemCount());
              tabList.getLayoutManager().findViewByPosition(tabIndex).requestFocus();
              return true;
            }
        }
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
        if (view.getId() == R.id.searchButton) {
          tabList.getLayoutManager().findViewByPosition(tabIndex).requestFocus();
          return true;
        }
      } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
        if (view.getId() == R.id.contactButton) {
          return true;
        }
      }
    }
    return false;
  }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back toggles the shared exit dialog. Dialog.hide does not dismiss it, so onExitDismissed
    // runs only when the dialog itself is dismissed.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (exitDialog == null) {
        exitDialog = new ConfirmDialog(this);
        exitDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    onExitDismissed(dialog);
                  }
                });
      }
      if (exitDialog.isShowing()) {
        exitDialog.hide();
      } else {
        exitDialog.show();
      }
      return true;
    }
    // Keys other than Back go to the default handling.
    return super.onKeyDown(keyCode, event);
  }
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (intent != null) {
      // When a relogin is requested, MainActivity starts with the same flag and this home
      // finishes; any other new intent is ignored.
      boolean isRelogin = intent.getBooleanExtra("is_relogin", false);
      if (isRelogin) {
        Intent relogin = new Intent(activity, MainActivity.class);
        relogin.putExtra("is_relogin", true);
        startActivity(relogin);
        finish();
        return;
      }
    }
  }

  /**
   * Lazily creates one view pool shared by every caller, with a cap per view type. For example, up
   * to 220 poster items and 44 card items can be kept for reuse across lists.
   */
  public RecyclerView.RecycledViewPool getRecycledViewPool() {
    if (recycledViewPool == null) {
      recycledViewPool = new RecyclerView.RecycledViewPool();
      recycledViewPool.setMaxRecycledViews(ChannelAdapter.VIEW_TYPE, 10);
      recycledViewPool.setMaxRecycledViews(ListAdapter.VIEW_TYPE, 12);
      recycledViewPool.setMaxRecycledViews(GridAdapter.VIEW_TYPE, 2);
      recycledViewPool.setMaxRecycledViews(SectionAdapter.VIEW_TYPE, 8);
      recycledViewPool.setMaxRecycledViews(CardAdapter.VIEW_TYPE_ITEM, 44);
      recycledViewPool.setMaxRecycledViews(CardAdapter.VIEW_TYPE_HEADER, 6);
      recycledViewPool.setMaxRecycledViews(PosterAdapter.VIEW_TYPE_ITEM, 220);
      recycledViewPool.setMaxRecycledViews(PosterAdapter.VIEW_TYPE_HEADER, 12);
    }
    return recycledViewPool;
  }


}
