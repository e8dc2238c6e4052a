package org.fenvinia.keys_settings.cards_stack

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.cardstack.CardAnimationState
import app.cardstack.CardAnimator
import app.cardstack.CardStackAdapter
import app.cardstack.ItemAnimatorListener
import app.cardstack.ItemClickListener
import app.cardstack.OverlapLayoutHelper
import app.cardstack.SwipeAnimatorListener
import app.cardstack.TopItemClickListener
import app.cardstack.ViewAnimatorListener
import kotlin.math.abs
import kotlin.math.max

/**
 * A stack of overlapping cards, one per adapter item, each card a fixed gap below the one before.
 * Dragging scrolls the stack, pinning the cards that reach the top under the first one. In
 * CHOOSE_ITEM mode a tap on a selectable card chooses its item; in SETTINGS mode a tap expands
 * the card (moved to the top, the others piled under it) and the next tap collapses it.
 * The layout sets no custom attributes, so the gaps keep their defaults.
 */
class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * SETTINGS expands cards on a tap; CHOOSE_ITEM reports the tapped item.
     */
    enum class ViewMode { SETTINGS, CHOOSE_ITEM }

    interface ItemExpandListener {
        fun onItemChosen(item: Any?)
        fun setWalletExpanded(expand: Boolean)
    }

    /**
     * One card; position is its index in the stack, set when the stack creates it.
     */
    abstract class ViewHolder(@JvmField val itemView: View) {
        @JvmField
        var position = -1

        abstract fun isSelectable(): Boolean
        abstract fun animateExpanded(expand: Boolean)
        abstract fun setExpanded(expand: Boolean)

        fun getContext(): Context = itemView.context
    }

    /**
     * Tells the stack that the adapter's items changed, so it rebuilds and rebinds its cards.
     */
    class AdapterObservable {
        /**
         * Only the stack sets this; setAdapter replaces it.
         */
        internal var onChanged: (() -> Unit)? = null

        fun notifyChanged() {
            // Does nothing until the adapter is given to a stack.
            onChanged?.invoke()
        }
    }

    /**
     * Cards for the items. With autoClear, a change of the items also collapses the expanded card.
     * The bind hook is CardStackAdapter's bindView.
     */
    abstract class Adapter<VH : ViewHolder>(val autoClear: Boolean) {
        val observable = AdapterObservable()

        abstract fun getItemCount(): Int
        /**
         * By default every item uses the same view type.
         */
        open fun getItemViewType(position: Int) = 0
        abstract fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): VH
    }

    @JvmField
    val viewHolders = ArrayList<ViewHolder>()

    /**
     * Index of the expanded card, DEFAULT_STATE when none is.
     */
    @JvmField
    var selectPosition = DEFAULT_STATE

    private var adapter: Adapter<out ViewHolder>? = null
    private var listener: ItemExpandListener? = null
    private var viewMode = ViewMode.CHOOSE_ITEM
    private var scrollEnable = true
    /**
     * Pixels scrolled from the top, kept within 0 to maxScroll().
     */
    private var scrollOffset = 0
    private var animator: CardAnimator? = null
    private val layoutHelper = OverlapLayoutHelper(this)

    /** Distance between the tops of two cards in the stack. */
    private val overlapGaps = (70 * resources.displayMetrics.density).toInt()
    /** Distance between pinned cards, and between the piled cards under an expanded one. */
    private val gapsScroll = (10 * resources.displayMetrics.density).toInt()

    /**
     * Movement up to this many pixels still counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastY = 0f
    private var dragging = false

    init {
        // A tap beside the cards collapses the expanded card.
        setOnClickListener(TopItemClickListener(this))
    }

    fun setAdapter(adapter: Adapter<out ViewHolder>) {
        // The old adapter's hook is cleared, so its changes no longer refresh this stack.
        this.adapter?.observable?.onChanged = null
        this.adapter = adapter
        adapter.observable.onChanged = { refresh() }
        refresh()
    }

    fun setItemExpandListener(listener: ItemExpandListener) {
        this.listener = listener
    }

    /**
     * Leaving SETTINGS collapses the expanded card.
     */
    fun setViewMode(mode: ViewMode) {
        viewMode = mode
        if (mode != ViewMode.CHOOSE_ITEM) return
        // Ended first, so the collapse starts from the cards' final places.
        endAnimation()
        if (selectPosition != DEFAULT_STATE) collapse(viewHolders[selectPosition])
    }

    fun setScrollEnable(enable: Boolean) {
        scrollEnable = enable
    }

    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    fun getOverlapGapsScroll() = gapsScroll

    /**
     * An expanded card collapses on any card's tap; otherwise the mode decides.
     */
    fun performItemClick(holder: ViewHolder, position: Int) {
        endAnimation()
        when {
            // While a card is expanded, any tap collapses it, whatever the card or the mode.
            selectPosition != DEFAULT_STATE -> collapse(viewHolders[selectPosition])
            viewMode == ViewMode.CHOOSE_ITEM -> {
                // In CHOOSE_ITEM mode a card that is not selectable ignores the tap.
                if (holder.isSelectable()) listener?.onItemChosen(stackAdapter()?.items?.get(position))
            }
            else -> expand(holder, position)
        }
    }

    /**
     * After an animation the cards are placed again, for the state it ended in.
     */
    fun onAnimationEnded() {
        // onLayout then applies either the expanded places or the scroll offset.
        requestLayout()
    }

    @Suppress("UNCHECKED_CAST")
    private fun stackAdapter() = adapter as? CardStackAdapter<Any?>

    /**
     * end() jumps every animator to its final value and runs the end listeners.
     */
    private fun endAnimation() = animator?.animatorSet?.end()

    private fun refresh() {
        // Ended first, so no animator still moves views that are about to be removed.
        endAnimation()
        val adapter = adapter ?: return
        val count = adapter.getItemCount()
        // The expanded card is dropped with autoClear, or when its index no longer exists. For
        // example, selectPosition 3 with 3 items.
        if (selectPosition != DEFAULT_STATE && (adapter.autoClear || selectPosition >= count)) {
            selectPosition = DEFAULT_STATE
            scrollEnable = true
            listener?.setWalletExpanded(false)
        }
        // Every card is recreated, none reused: one new holder per item on each refresh.
        removeAllViews()
        viewHolders.clear()
        for (position in 0 until count) {
            val holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position))
            holder.position = position
            stackAdapter()?.let { it.bindView(it.items[position], position, holder) }
            // Shows the expanded card that survived the refresh as expanded, without animation.
            holder.setExpanded(position == selectPosition)
            holder.itemView.setOnClickListener(ItemClickListener(this, holder))
            viewHolders.add(holder)
            addView(holder.itemView)
        }
        requestLayout()
    }

    private fun expand(holder: ViewHolder, position: Int) {
        // Set first, so the layout after the animation keeps the expanded places.
        setSelectPosition(position)
        holder.animateExpanded(true)
        listener?.setWalletExpanded(true)
        val state = CardAnimationState(this, 0, childCount - 1, childCount)
        animate(state, expandedTranslations(position), ItemAnimatorListener(state, null, holder))
    }

    private fun collapse(holder: ViewHolder) {
        holder.animateExpanded(false)
        listener?.setWalletExpanded(false)
        // Collapsing returns the stack to its top. The targets are all 0, which are the unscrolled
        // places.
        scrollOffset = 0
        val state = CardAnimationState(this, 0, childCount - 1, childCount)
        animate(state, FloatArray(childCount), SwipeAnimatorListener(state, holder))
    }

    /**
     * Moves every card to its target translation; the listener sees the animation's start and end.
     */
    private fun animate(state: CardAnimator, targets: FloatArray, listener: Animator.AnimatorListener) {
        state.animatorSet = AnimatorSet().apply {
            // One animator per target; target i moves child i.
            playTogether(targets.mapIndexed { i, y -> ObjectAnimator.ofFloat(getChildAt(i), "translationY", y) })
            // The system's medium animation time.
            duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            addListener(listener)
            addListener(ViewAnimatorListener(this@CardStackView))
        }
        // Kept so that endAnimation and onLayout can see the running set.
        animator = state
        state.animatorSet.start()
    }

    /**
     * The expanded card at the top; the others piled under it in their order, a small gap apart.
     */
    private fun expandedTranslations(position: Int): FloatArray {
        // With no padding, an expanded card 200 px tall and a 10 px gap, that card sits at 0 and
        // the others at 210, 220 and 230.
        var nextTop = paddingTop + getChildAt(position).height + gapsScroll
        return FloatArray(childCount) { i ->
            val child = getChildAt(i)
            // A translation is the target top minus the top the card was laid out at.
            if (i == position) (paddingTop - child.top).toFloat()
            else (nextTop - child.top).toFloat().also { nextTop += gapsScroll }
        }
    }

    /**
     * With 4 cards, a 70 px gap, a last card 200 px tall and no padding, the height is 3 * 70 +
     * 200 = 410.
     */
    private fun contentHeight() = paddingTop + paddingBottom +
        if (childCount == 0) 0 else (childCount - 1) * overlapGaps + getChildAt(childCount - 1).measuredHeight

    /**
     * A content height of 410 in a 300 px view allows 110 px of scroll; content shorter than the
     * view allows 0.
     */
    private fun maxScroll() = max(0, contentHeight() - height)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each card is measured against the stack's own specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(contentHeight(), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Cards are always laid out unscrolled; scrolling and expanding move them only through
            // translationY.
            val top = paddingTop + i * overlapGaps
            child.layout(paddingLeft, top, paddingLeft + child.measuredWidth, top + child.measuredHeight)
        }
        // A running animation places the cards itself.
        if (animator?.animatorSet?.isRunning == true) return
        if (selectPosition != DEFAULT_STATE) {
            expandedTranslations(selectPosition).forEachIndexed { i, y -> getChildAt(i).translationY = y }
        } else {
            // Clamped because the cards or the view may have shrunk since the last scroll.
            scrollOffset = scrollOffset.coerceAtMost(maxScroll())
            layoutHelper.updateTranslations(0, scrollOffset)
        }
    }

    override fun canScrollVertically(direction: Int) =
        if (direction < 0) scrollOffset > 0 else scrollOffset < maxScroll()

    private fun scrollStack(dy: Float) {
        // dy is positive when the finger moves up, which scrolls further down the stack.
        scrollOffset = (scrollOffset + dy.toInt()).coerceIn(0, maxScroll())
        layoutHelper.updateTranslations(0, scrollOffset)
    }

    /**
     * A vertical drag past the touch slop is taken from the cards and scrolls the stack.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) = trackDrag(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val wasDragging = dragging
        // Only the event that starts the drag sends the cancel; later moves are just consumed.
        if (trackDrag(event) && !wasDragging) {
            // The tap that began on the stack is cancelled, so lifting the finger does not click.
            MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }
                .also { super.onTouchEvent(it) }.recycle()
        }
        // While dragging, every event is consumed; otherwise the view's own click handling runs.
        return dragging || super.onTouchEvent(event)
    }

    private fun trackDrag(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A new gesture always starts as a possible tap.
            MotionEvent.ACTION_DOWN -> dragging = false
            MotionEvent.ACTION_MOVE ->
                if (dragging) scrollStack(lastY - event.y)
                else dragging = scrollEnable && abs(event.y - lastY) > touchSlop
        }
        // lastY moves only on down or while dragging, so the slop is measured from where the
        // finger went down.
        if (event.actionMasked == MotionEvent.ACTION_DOWN || dragging) lastY = event.y
        // Returned from onInterceptTouchEvent, true takes the gesture from the card, which then
        // receives ACTION_CANCEL.
        return dragging
    }

    companion object {
        /** No card selected. */
        const val DEFAULT_STATE = -1
    }
}
