/*
 * Shows either the user's album list, with pull-to-refresh and paging, or a login panel, depending
 * on Constants.verify. initList makes that choice on every initData and onResume. onNext shows the
 * list, restarts at page 1 and wires up refresh, load-more and item taps; results come back
 * through setMyAlbums and failures through onError. The login button goes through LoginPresenter,
 * whose loginSuccess stores the login and runs initData again, so the list replaces the panel.
 */
package com.galrilia.dzxc.ui.fragment

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.mvp.constract.LoginContract
import com.galrilia.dzxc.mvp.constract.MeContract
import com.galrilia.dzxc.mvp.data.AlBumRepository
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.mvp.presenter.LoginPresenter
import com.galrilia.dzxc.mvp.presenter.MePresenter
import com.galrilia.dzxc.ui.activity.MeAlbumActivity
import com.galrilia.dzxc.ui.activity.SettingActivity
import com.galrilia.dzxc.ui.adapter.MeFragmentAdapter
import com.galrilia.dzxc.utils.InfoUtils
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.cyvetra.baselibrary.base.UiFragment
import com.cyvetra.baselibrary.base.extension.clickDelay
import com.cyvetra.baselibrary.base.extension.setVisible
import kotlinx.android.synthetic.main.me_fragment.*

class MeFragment : UiFragment<MainActivity>(), MeContract.View, LoginContract.View {
    companion object {
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.me_fragment
    }

    // The right-side click opens SettingActivity. The !! throws if the fragment has no attached
    // activity.
    override fun onRightClick(v: View) {
        SettingActivity.open(getAttachActivity()!!)
    }

    val mAdapter: MeFragmentAdapter by lazy {
        MeFragmentAdapter()
    }
    // Created lazily on first use, so this needs an attached activity at that time; the same holds
    // for mLoginPresenter.
    val mPresenter: MePresenter by lazy {
        MePresenter(AlBumRepository(getAttachActivity()!!), this)
    }
    val pageSize: Int = 12
    // A 1-based page number sent with pageSize. For example, after two load-mores the request is
    // page 3 with size 12.
    var page = 1

    val mLoginPresenter: LoginPresenter by lazy {
        LoginPresenter(ThirdPartyRepository(getAttachActivity()!!), this)
    }

    fun initList() {
        // When this is false, the list is hidden, the login panel is shown, and the login is
        // prepared before the button can be tapped.
        if (Constants.verify) {
            onNext()
        } else {
            layout_login.setVisible(true)
            meList.setVisible(false)
            mLoginPresenter.initUmengLogin()

        }
    }


    override fun initData() {
        initList()
        // The result of the tap arrives in loginSuccess or umError.
        tv_login.clickDelay {
            //登录友盟
            mLoginPresenter.loginUmeng()
        }
    }

    fun onNext() {
        meList.setVisible(true)
        layout_login.setVisible(false)
        // Resetting the page to 1 makes setMyAlbums replace the list instead of appending to it.
        this.page = 1
        mPresenter.getMyAlbums(this.page, this.pageSize)
        meList.adapter = mAdapter
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                mPresenter.getMyAlbums(page, pageSize)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; onError lowers it again if the request
                // fails.
                page += 1
                mPresenter.getMyAlbums(page, pageSize)
            }
        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                MeAlbumActivity.open(getAttachActivity()!!, mAdapter.getItem(position))
            }
        })
    }

    // initList runs on every resume, so the list reloads from page 1 each time the screen returns
    // and the login check is made again.
    override fun onResume() {
        super.onResume()
        ImmersionBar.setTitleBar(this, title_bar)
        ImmersionBar.with(this).transparentStatusBar().init()
        initList()
    }

    // Both indicators are stopped whichever one started the request. Page 1 replaces the adapter
    // data and later pages append to it; the empty view is set only when nothing is held after
    // that.
    override fun setMyAlbums(items: AlBumApi.AlBumBean) {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
        if (page == 1) {
            mAdapter.setList(items)
        } else {
            mAdapter.addData(items)
        }
        if (mAdapter.data.size == 0) {
            mAdapter.setEmptyView(R.layout.empty_view)
        }
    }

    override fun loginSuccess(loginBean: LoginBean) {
        ToastUtils.showShort(getString(R.string.login_suc_ok))
        InfoUtils.loginSuccess(loginBean)
        layout_login.setVisible(false)
        // Re-runs initData so initList checks Constants.verify again once the login has been
        // stored.
        initData()
    }

    override fun umError(msg: String) {
        ToastUtils.showShort(msg)
    }

    // Both indicators are stopped here as well, so a failed request doesn't leave a spinner
    // running before the message is shown.
    override fun onError(tag: Any?, errorMsg: Any) {
        // A failed load-more is asked for again by the next one.
        if (page > 1) page--
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
        ToastUtils.showShort(errorMsg.toString())
    }
}
