/*
 * Shows one category's items in a two-column grid, paged with pull-to-refresh and load-more.
 * initData builds the grid, opens PaiTongKuanActivity on a tap, asks the presenter for page 1 and
 * wires the refresh gestures. The presenter answers through setTemptsToId or onError. The shared
 * page counter decides whether a result replaces the list or is appended to it.
 */
package com.galrilia.dzxc.ui.fragment

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.R
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.mvp.constract.TemptListContract
import com.galrilia.dzxc.mvp.data.TemptRepository
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.mvp.presenter.TemptListPresenter
import com.galrilia.dzxc.ui.activity.PaiTongKuanActivity
import com.galrilia.dzxc.ui.adapter.TemptFragmentAdapter
import com.galrilia.dzxc.utils.UniversalItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.cyvetra.baselibrary.base.UiFragment
import kotlinx.android.synthetic.main.tempt_choose_fragment.*

class TemptListFragment: UiFragment<MainActivity>(),
    TemptListContract.View {

    companion object{
        /**
         * Build instances only through this: category_id reads requireArguments(), which throws
         * when no arguments were set.
         */
        fun newInstance(category_id: Int): TemptListFragment {
            return TemptListFragment().apply { arguments = bundleOf("category_id" to category_id) }
        }
    }
    // Kept in the arguments, so a fragment that the system recreates loads the same category.
    private val category_id get() = requireArguments().getInt("category_id")
    val mPresent: TemptListPresenter by lazy {
        // Lazy, so the activity is first read when initData uses the presenter, after the fragment
        // is attached; earlier access would throw on the !!.
        TemptListPresenter(TemptRepository(attachActivity!!), this)
    }
    val mAdapter: TemptFragmentAdapter by lazy { TemptFragmentAdapter() }
    override fun getLayoutId(): Int = R.layout.tempt_choose_fragment

    val pageSize = 12
    var page = 1

    override fun initData() {
        rvTempt.layoutManager = GridLayoutManager(rvTempt.context,2)
        rvTempt.addItemDecoration(object :UniversalItemDecoration(){
            // Even positions are the left column. Position 0 gets 12dp on top, 8dp below and 5dp
            // on the right. Position 3 gets 8dp below and 5dp on the left. Each gap between the
            // columns is 10dp.
            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().apply {
                    if (position < 2){
                        top = ConvertUtils.dp2px(12f)
                        bottom = ConvertUtils.dp2px(8f)
                    }else{
                        bottom = ConvertUtils.dp2px(8f)
                    }
                    if (position % 2 == 0){
                        right = ConvertUtils.dp2px(5f)
                    }else{
                        left = ConvertUtils.dp2px(5f)
                    }
                }
            }

        })
        rvTempt.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            PaiTongKuanActivity.open(attachActivity!!,item)
        }

        // The first load asks for page 1, so its result replaces the list.
        mPresent.getTemptsToId(category_id,page,pageSize)

        refresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                mPresent.getTemptsToId(category_id,page,pageSize)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                mPresent.getTemptsToId(category_id,page,pageSize)
            }

        })
    }

    override fun setTemptsToId(item: TemptApi.TemptBean) {
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
        // Page 1, from the first load or from a refresh, clears earlier pages. Any later page is
        // appended.
        if (page == 1) mAdapter.setList(item) else mAdapter.addData(item)
        // The empty view is set only when the adapter holds no items after this result.
        if (mAdapter.data.size == 0)
            mAdapter.setEmptyView(R.layout.empty_view)
    }

    override fun onError(tag: Any?, errorMsg: Any) {
        super.onError(tag, errorMsg)
        // A failed load-more is asked for again by the next one.
        if (page > 1) page--
        mAdapter.setEmptyView(R.layout.error_view)
        ToastUtils.showShort(errorMsg.toString())
        // Both are finished, so whichever gesture started the failed request stops its spinner.
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }
}
