/*
 * Shows a paged list of users for one user id, with data coming from LikedUserListViewModel backed
 * by a UserRelationRepository. onCreateView inflates the binding, reads "userId" from the
 * arguments, registers the LiveData observers, configures the list layout, and then asks for the
 * first page. After that, the view model's LiveData streams set the adapter contents, the refresh
 * spinner, the loading state, and the footer's visibility and status. Both load-more and the error
 * view call back into the view model with the same isFans and userId.
 */
package com.velberix.island.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.velberix.island.user.R
import com.velberix.island.user.databinding.FragmentLikedUserListBinding
import com.velberix.island.user.feed.UserRelationRepository
import com.velberix.island.user.viewmodels.LikedUserListViewModel
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.LoadMoreListener

// The list layout under the name this fragment reads it by.
private val FragmentLikedUserListBinding.listLayout get() = recyclerLayout

/**
 * 被点赞用户列表
 */
class LikedUserListFragment : BaseFragment2() {
    private var userId: String = "";
    /**
     * Passed unchanged to every refresh and load-more call.
     */
    private var isFans: Boolean = false
    private lateinit var binding: FragmentLikedUserListBinding
    /**
     * viewModels keeps the instance for this fragment's scope, so the factory, and with it the new
     * repository, runs only on first access. The unchecked cast assumes the requested class is
     * LikedUserListViewModel.
     */
    private val viewModel: LikedUserListViewModel by viewModels { object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LikedUserListViewModel(UserRelationRepository()) as T
        }

    } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLikedUserListBinding.inflate(inflater, container, false)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setViewModel(viewModel)
        val bundle = arguments
        // If the argument is missing, userId is an empty string, and that empty id is what the
        // view model receives.
        this.userId = bundle?.getString("userId").orEmpty()
        registerObserver()
        initLayout()
        // This first load runs only after the observers and the layout are set up.
        viewModel.refreshUsers(requireContext(), isFans, userId)
        return binding.listLayout
    }

    private fun initLayout() {
        binding.listLayout.setPreload(true)
        binding.listLayout.resetLoadingState()
        binding.listLayout.showFooter()
        val footerView = binding.listLayout.footerView
        // The footer shows this text when it is in the full state, meaning no more pages are left.
        footerView?.setFullText("暂时没有更多了")
        // Only paging is enabled; pull-to-refresh is turned off.
        binding.listLayout.disableRefresh()
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Throws if the fragment is detached; this is reached only from onCreateView.
        val dr = ContextCompat.getDrawable(context!!, R.drawable.divider_list_black_3)
        // If the drawable can't be resolved, the divider keeps its default drawable.
        if (dr != null) {
            divider.setDrawable(dr)
        }
        binding.listLayout.commonRecyclerView.addItemDecoration(divider)
        binding.listLayout.setEmptyViewClickListener(null)
        binding.listLayout.setOnLoadMoreListener(object : LoadMoreListener {
            // Both size arguments are ignored, so the view model decides which page comes next.
            override fun loadMore(sourceItemSize: Int, listTotalSize: Int) {
                viewModel.loadMoreUsers(requireContext(), isFans, userId)
            }

        })
        binding.listLayout.setErrorViewClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                viewModel.refreshUsers(requireContext(), isFans, userId)

            }

        })
    }

    private fun registerObserver() {
        viewModel.viewObjects.observe(viewLifecycleOwner, Observer {
            // Replaces the whole list and rebinds every row. This is not an incremental diff.
            binding.listLayout.adapter.setViewObjects(it, false)
            binding.listLayout.adapter.notifyDataSetChanged()
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            binding.listLayout.setRefreshing(it)
        })
        viewModel.viewState.observe(viewLifecycleOwner, Observer {
            binding.listLayout.setLoadingState(it)
        })
        viewModel.followItem.observe(viewLifecycleOwner, Observer {
            // The changed follow item is passed both as the item to find and as its replacement.
            binding.listLayout.adapter.replaceViewObject(it, it)
        })
        viewModel.canLoadMore.observe(viewLifecycleOwner, Observer {
            if (it) {
                binding.listLayout.showFooter()
            } else {
                binding.listLayout.hideFooter()
            }
        })
        viewModel.footerState.observe(viewLifecycleOwner, Observer {
            // A null state is ignored and leaves the footer as it is.
            when (it ?: return@Observer) {
                LoadMoreFooterView.FooterState.idle -> binding.listLayout.footerView?.setStatus(
                    LoadMoreFooterView.FooterState.idle
                )

                LoadMoreFooterView.FooterState.error -> {
                    binding.listLayout.footerView?.setStatus(LoadMoreFooterView.FooterState.error)
                    // On a load-more error, the recycler's scroll state is also reset.
                    binding.listLayout.commonRecyclerView.resetScroll()
                }
                LoadMoreFooterView.FooterState.full -> binding.listLayout.footerView?.setStatus(
                    LoadMoreFooterView.FooterState.full
                )
                LoadMoreFooterView.FooterState.loading -> binding.listLayout.footerView?.setStatus(
                    LoadMoreFooterView.FooterState.loading
                )
                LoadMoreFooterView.FooterState.invisible -> binding.listLayout.footerView?.setStatus(
                    LoadMoreFooterView.FooterState.invisible
                )
                else -> {}
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTagName(): String {
        return "javaClass"
    }

}
