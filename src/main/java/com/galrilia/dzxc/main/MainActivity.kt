/*
 * Hosts the three main pages in a view pager and keeps a custom tab bar in step with it. initView
 * fills the adapter in a fixed order, and both onNavigationItemSelected and setTabState move the
 * pager by those positions. initData asks for storage access, registers with WeChat and checks the
 * login token. The result of that check is kept in Constants.verify for other code to read.
 */
package com.galrilia.dzxc.main

import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.TokenVerifyApi
import com.galrilia.dzxc.ui.fragment.MeFragment
import com.galrilia.dzxc.ui.fragment.TemptFragment
import com.galrilia.dzxc.ui.fragment.VideoListFragment
import com.galrilia.dzxc.wxapi.WXEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cyvetra.baselibrary.base.BaseMvpActivity
import com.cyvetra.baselibrary.base.extension.setVisible
import com.cyvetra.baselibrary.base.http.model.HttpData
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseMvpActivity<MainActivityPresenter>(), MainActivityContract.View,
    BottomNavigationView.OnNavigationItemSelectedListener {

    // Created on first use, which in this class is the registerApp call in initData.
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, false) }
    override fun getLayoutId(): Int = R.layout.activity_main

    // 判断是否启用状态栏
    override fun isStatusBarEnabled(): Boolean = true

    // With this behaviour only the page currently shown reaches the resumed state, and the others
    // stay started.
    val mPagerAdapter: MainAdapter by lazy { MainAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) }

    override fun initView() {
        // The order of these calls fixes the page indices: home is 0, template is 1 and me is 2.
        // The index numbers used below rely on this order.
        mPagerAdapter.addFragment(VideoListFragment.newInstance(""), "首页")
        mPagerAdapter.addFragment(TemptFragment.newInstance(), "模板")
        mPagerAdapter.addFragment(MeFragment.newInstance(), "我的")
        mPagerAdapter.isLazyMode = true
        vp_home_pager.adapter = mPagerAdapter

        setOnClickListener(R.id.ll_home, R.id.ll_muban, R.id.ll_me)
    }

    // Unknown menu ids return false and leave the pager where it is. Unlike setTabState, this path
    // moves the pager without restyling the ll_ tab views.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_home -> vp_home_pager.currentItem = 0
            R.id.menu_template-> vp_home_pager.currentItem = 1
            R.id.home_me -> vp_home_pager.currentItem = 2
            else -> return false
        }
        return true
    }

    override fun initData() {
        // The permission result arrives later through the callback, so registerApp and checkLogin
        // below run whatever the user decides.
        XXPermissions.with(this).permission(
            Permission.MANAGE_EXTERNAL_STORAGE
        ).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // Only a denial that is not permanent falls through to the toast below.
                if (never) {
                    // 如果被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(this@MainActivity, permissions)
                    return
                }
                ToastUtils.showShort("获取权限失败，请获取存储权限")
            }
        })
        api.registerApp(WXEntryActivity.APP_ID);
        checkLogin()
    }

    // The activity is passed both as the Context and as the view, so the presenter's non-null
    // check always passes here.
    override fun setPresenter(): MainActivityPresenter? {
        return MainActivityPresenter(this, this)
    }
    fun checkLogin(){
        // Constants.verify keeps its earlier value until the request ends. It then becomes true on
        // a successful response and false on a failure.
        EasyHttp.get(this).api(TokenVerifyApi())
            .request(object : OnHttpListener<HttpData<Any>> {
                override fun onSucceed(result: HttpData<Any>?) {
                    Constants.verify = true
                }
                override fun onFail(e: Exception?) {
                    Constants.verify = false
                }

            })
    }

    override fun onClick(v: View) {
        setTabState(v)
    }

    // The tapped tab shows its icon and gets color_FE1988 text at 14f, while the other two hide
    // their icons and get black text at 23f. For example, tapping ll_muban styles muban as
    // selected and sets pager index 1. Views with any other id change nothing.
    fun setTabState(v: View) {
        when (v.id) {
            R.id.ll_home -> {
                //home
                iv_home.setVisible(true)
                tv_home.setTextColor(this.resources.getColor(R.color.color_FE1988));
                tv_home.textSize = 14f
                iv_muban.setVisible(false)
                tv_muban.setTextColor(Color.parseColor("#000000"))
                tv_muban.textSize = 23f
                iv_me.setVisible(false)
                tv_me.setTextColor(Color.parseColor("#000000"))
                tv_me.textSize = 23f
                vp_home_pager.currentItem = 0
            }
            R.id.ll_muban -> {
                //muban
                iv_home.setVisible(false)
                tv_home.setTextColor(Color.parseColor("#000000"))
                tv_home.textSize = 23f
                iv_muban.setVisible(true)
                tv_muban.setTextColor(this.resources.getColor(R.color.color_FE1988));
                tv_muban.textSize = 14f
                iv_me.setVisible(false)
                tv_me.setTextColor(Color.parseColor("#000000"))
                tv_me.textSize = 23f
                vp_home_pager.currentItem = 1
            }
            R.id.ll_me -> {
                iv_home.setVisible(false)
                tv_home.setTextColor(Color.parseColor("#000000"))
                tv_home.textSize = 23f
                iv_muban.setVisible(false)
                tv_muban.setTextColor(Color.parseColor("#000000"))
                tv_muban.textSize = 23f
                iv_me.setVisible(true)
                tv_me.setTextColor(this.resources.getColor(R.color.color_FE1988));
                tv_me.textSize = 14f

                vp_home_pager.currentItem = 2
            }
        }
    }

}
