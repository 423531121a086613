/*
 * Shows an account header and a settings-style list and reacts to taps on both. onCreateView takes
 * the activity-scoped MineViewModel, builds a fresh MineAdapter whenever its items change, and
 * routes row taps to h, which opens a screen or toggles dark mode by position. Logged-in user
 * events arrive through MessageBus and are applied on the main thread via refreshUser, while
 * onResume may start a background LoginThread to refresh a stored login.
 */
package com.android.aluaide.ui.base.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.ProjectManagerActivity
import com.android.aluaide.R
import com.android.aluaide.common.MessageBus
import com.android.aluaide.common.event.EventObserver
import com.android.aluaide.common.util.ActivityLauncher
import com.android.aluaide.core.util.IntentFactory
import com.android.aluaide.devutil.library.IconsLibraryActivity
import com.android.aluaide.ui.GeneralActivity
import com.android.aluaide.ui.adapter.bean.ListItemBean
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder
import com.android.aluaide.ui.base.BaseFragment
import com.android.aluaide.ui.fragment.manual.ManualActivity
import com.android.aluaide.user.data.LoginDataSource
import com.android.aluaide.user.data.LoginRepository
import com.android.aluaide.user.data.model.LoggedInUser
import com.android.aluaide.user.login.LoginActivity
import com.android.aluaide.utils.ThemeUtil2
import com.android.aluaide.utils.ThreadUtils
import com.android.aluaide.util.WindowUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.imageview.ShapeableImageView
import com.android.aluaide.devutil.design.IconDesignerActivity

class MineFragment : BaseFragment(), OnItemClickListener {
    private var viewModel: MineViewModel? = null
    private var accountName: TextView? = null
    private var accountAvatar: ShapeableImageView? = null
    /**
     * Runs refreshLogin off the main thread; getInstance gets a new LoginDataSource and its result
     * is asserted non-null.
     */
    private class LoginThread: Thread(){
        override fun run() {
            super.run()
            val repository = LoginRepository.getInstance(LoginDataSource())!!
            repository.refreshLogin()
        }
    }
    /**
     * With no stored user no thread starts; otherwise every call, one per onResume, starts a new
     * LoginThread.
     */
    private fun autoLogin(){
        if(LoginRepository.getLoggedInUser() == null){
            return
        }
        LoginThread().start()

    }
    /**
     * With a null user, falls through to show the not-logged-in title and the default account
     * avatar.
     */
    private fun showUserInfo(userInfo:LoggedInUser?){

        if(userInfo != null){
            accountName!!.text = userInfo.profile().displayName()
            return
        }
        accountName!!.setText(R.string.title_no_login)
        accountAvatar!!.setImageResource(R.drawable.ic_account_circle_black_24)
    }
    private fun applyUser(user:LoggedInUser){
        showUserInfo(user)
    }
    /**
     * Takes the fragment explicitly so the MessageBus callbacks can pass this@MineFragment, then
     * forwards to applyUser.
     */
    private fun refreshUser(self: MineFragment, loggedInUser: LoggedInUser) {
        self.applyUser(loggedInUser)
    }
    override fun initView(view: View) {}
    /**
     * Dispatches a row tap by adapter position: 0 icon designer, 1 icons library, 2 manual, 3 and
     * 5 GeneralActivity with codes 9 and 4, 4 dark-mode toggle, 6 project manager; any other
     * position does nothing.
     */
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position == 0) {
            ActivityLauncher.launch(IconDesignerActivity::class.java, this)

        }  else if(position == 1){
            val intent = IconsLibraryActivity.createIntent(requireActivity(), false)
            ActivityLauncher.start(intent,requireActivity())
        } else if(position == 2){
            val intent = IntentFactory.intentTo(requireActivity(),ManualActivity::class.java)
            ActivityLauncher.start(intent,requireContext())
        } else if(position == 5){
            GeneralActivity.start(requireActivity(), 4)
        }else if(position == 4){
            // Inverts the current mode, e.g. light now gives isDarkTheme = true, which is saved
            // and also copied into the row's switch state.
            val isDarkTheme =!ThemeUtil2.isDarkMode(requireActivity())
            ThemeUtil2.setDarkMode(isDarkTheme)
            // The bean is read at the tapped position, so the switch row must sit at index 4 of
            // the items list.
            val bean = viewModel?.items?.value?.get(position)
            if (bean != null) {
                bean.isChecked = isDarkTheme
                viewModel?.let { m->  m.setItems(m.items?.value) }
                adapter.notifyDataSetChanged()
            }
            // recreate() rebuilds the activity and this fragment's views, so the new mode shows on
            // screen.
            requireActivity().recreate()
        }else if(position == 6){
            val intent = IntentFactory.intentTo(requireActivity(),ProjectManagerActivity::class.java)
            ActivityLauncher.start(intent,requireContext())
        }else if(position == 3){
            GeneralActivity.start(requireActivity(), 9)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)

        // Activity scope keeps the same MineViewModel across recreations of this fragment's view.
        viewModel= ViewModelProvider(requireActivity()).get(MineViewModel::class.java)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Tied to viewLifecycleOwner so the callback stops with the view; every change swaps in a
        // new MineAdapter rather than updating the old one.
        viewModel?.items?.observe(viewLifecycleOwner,object :Observer<ArrayList<ListItemBean>>{
            override fun onChanged(items: ArrayList<ListItemBean>) {
                val adapter: com.chad.library.adapter.base.BaseQuickAdapter<ListItemBean, MyBaseViewHolder> = MineAdapter(items)
                adapter.setOnItemClickListener(this@MineFragment)
                recyclerView.adapter = adapter

            }
        })
        val accountHeader = view.findViewById<View>(R.id.account_header_cly)
        accountHeader.setOnClickListener(View.OnClickListener {
            if( LoginRepository.getLoggedInUser() == null){
                val intent = Intent()
                intent.setClass(requireActivity(),LoginActivity::class.java)
                startActivity(intent)
            }else {
                GeneralActivity.start(requireActivity(), 1)
            }
        })
        accountName = accountHeader.findViewById(R.id.account_name)
        accountAvatar = accountHeader.findViewById(R.id.account_avatar)
        MessageBus.get().with(LoggedInUser::class.java).subscribe(
            object : EventObserver<LoggedInUser>(){
            override fun onChanged(data: LoggedInUser) {
                // Views may only be touched on the main thread, so events delivered on another
                // thread are reposted with runOnUiThread.
                if(ThreadUtils.isMainThread()){
                    refreshUser(this@MineFragment,data)
                }else{
                    requireActivity().runOnUiThread(object :Runnable{
                        override fun run() {
                            refreshUser(this@MineFragment,data)
                        }
                    })
                }

            }

        })
        return view
    }

    /**
     * autoLogin runs before super.onResume on every resume, so each return to this screen can
     * start another refresh.
     */
    override fun onResume() {
        autoLogin()
        super.onResume()
    }

    class MineAdapter(items: MutableList<ListItemBean>) :
        com.chad.library.adapter.base.BaseMultiItemQuickAdapter<ListItemBean, MyBaseViewHolder>(items){
        init {
            addItemType(1, R.layout.list_item_icon_text_general)
            addItemType(2, R.layout.list_item_switch)
        }

        /**
         * Both branches set the margin because row views are recycled: without the reset to 0, the
         * 8dp gap given to position 3 would reappear on a row that later reuses that view.
         */
        override fun convert(helper: MyBaseViewHolder, item: ListItemBean) {
            helper.setText(R.id.name, item.title)
            helper.setImageDrawable(R.id.icon, item.icon)
            if(helper.adapterPosition==3){
                helper.setItemMarginTop(WindowUtils.dp2px(context,8f))
            }else{
                helper.setItemMarginTop(0)
            }

            // Only type-2 rows have list_switch; its state is set on every bind so a recycled
            // switch shows this item's isChecked.
            if (item.itemType == 2){
                val switchView:CompoundButton = helper.getView(R.id.list_switch)
                switchView.isChecked =  item.isChecked
            }
        }
    }
}
