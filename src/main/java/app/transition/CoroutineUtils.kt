/*
 * Standalone helpers fall into three groups. Animation helpers build one ObjectAnimator per view
 * and play them together in an AnimatorSet. FragmentManager helpers drop any fragment under the
 * same tag before committing. Koin helpers pick a scope from the component's type and feed it to a
 * ViewModelProvider factory. createAlphaAnimators returns its set unstarted, so fadeIn and fadeOut
 * can attach listeners and start it themselves.
 */
package app.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ComponentCallbacks
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.device.enable.ActivityCheck
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.factory.DefaultViewModelFactory
import org.koin.androidx.viewmodel.factory.StateViewModelFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.error.DefinitionParameterException
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/**
 * Every view gets the same duration. An empty array gives an empty set.
 */
fun <V: View> Array<V>.createAlphaAnimators(
    from:Float,
    to:Float,
    duration:Long,
): AnimatorSet
{
    val result = mutableListOf<Animator>()

    this.forEach {

        val animator = ObjectAnimator.ofFloat(it, "alpha", from, to)
            .apply { this.duration = duration }

        result.add(animator)
    }

    return AnimatorSet().apply { playTogether(result) }
}


/**
 * A clash is detected when add returns false. add keeps the existing element, so an override first
 * removes the old entry and then inserts the new one. Without override, a clash throws.
 */
fun checkDefinitionOverride(definitions: HashSet<BeanDefinition<*>>, definition: BeanDefinition<*>) {
    val added = definitions.add(definition)

    if (!added && definition.options.override) {
        definitions.remove(definition)
        definitions.add(definition)
    } else if (!added && !definition.options.override) {
        throw org.koin.core.error.DefinitionOverrideException(
            "Definition '$definition' try to override existing definition. Please use override option to fix it"
        )
    }
}

fun Array<View>.fadeIn(
    duration: Long,
    show: Boolean = true,
): AnimatorSet
{

    // Views become visible before the fade starts, so GONE views show while the fade runs. Passing
    // false leaves visibility to the caller.
    if(show)
    {

        forEach {

            it.visibility = View.VISIBLE
        }
    }

    return createAlphaAnimators(0f, 1f, duration)
        .apply { start() }
}

/**
 * An empty transaction is still committed when nothing matches the tag.
 */
fun FragmentManager.removeFragmentByTag(tag: String)
{
    beginTransaction().let { transaction ->

        findFragmentByTag(tag)?.let { transaction.remove(it) }

        transaction.commit()
    }
}

fun Array<View>.fadeOut(
    duration: Long,
    hide: Boolean = true,
): AnimatorSet
{

    return createAlphaAnimators(1f, 0f, duration)
        .apply {

            if (hide)
                // HideViewsAction goes in as onEnd. The other callbacks keep their
                // TransitionOptions defaults.
                addListener(createDefaultCallbacks(onEnd = HideViewsAction(this@fadeOut)))

            start()
        }
}


/**
 * Any action left out takes its matching TransitionOptions default.
 */
fun createDefaultCallbacks(
    onRepeat: (()-> Unit)? = TransitionOptions.defaultRepeat,
    onEnd: (()-> Unit)? = TransitionOptions.defaultEnd,
    onCancel: (()-> Unit)? = TransitionOptions.defaultCancel,
    onStart: (()-> Unit)? = TransitionOptions.defaultStart,
) = TransitionCallbacks(onRepeat, onEnd, onCancel, onStart)


fun ComponentCallbacks.getKoinScope(): Scope
{

    // Scope lookup runs in this order. A component that has its own scope uses it. A KoinComponent
    // uses its own Koin's root scope. Anything else uses the global context's root scope.
    return when (this)
    {
        is AndroidScopeComponent -> scope
        is KoinScopeComponent -> scope
        else ->
        {
            val koin = if (this is KoinComponent) getKoin() else GlobalContext.get()
            koin.scopeRegistry.rootScope
        }
    }

}

fun <T : ViewModel> ViewModelStoreOwner.resolveViewModel(
    qualifier: Qualifier? = null,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)? = null,
): T
{
    // A ComponentCallbacks owner, such as a fragment, resolves from its Koin scope. Other owners
    // use the global root scope. Both paths pass no state, so the default factory is always chosen
    // below.
    val viewModel: T =
        if (this is ComponentCallbacks)
        {
            getViewModelInstance(getKoinScope(), qualifier, null, { ViewModelOwner(viewModelStore) },
                clazz, parameters)
        } else
        {
            val koin = GlobalContext.get()
            getViewModelInstance(koin.scopeRegistry.rootScope, qualifier,
                parameters = parameters,
                owner = { ViewModelOwner(viewModelStore) }, clazz = clazz)
        }

    return viewModel
}


fun <T: ViewModel> getViewModelInstance(
    scope: Scope, qualifier: Qualifier? = null, state: (() -> Bundle)? = null,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)? = null
): T
{
    val currentOwner = owner()


    val vmParams = ViewModelParameter(clazz, qualifier, parameters, state?.invoke(), currentOwner.store, currentOwner.stateRegistry)


    // The state-aware factory is used only when both a registry and an initial bundle are present.
    val factory: ViewModelProvider.Factory = if (vmParams.registryOwner != null && vmParams.initialState != null)
        StateViewModelFactory(scope, vmParams)
    else
        DefaultViewModelFactory(scope, vmParams)

    val provider = ViewModelProvider(vmParams.viewModelStore, factory)


    // The qualifier's text becomes the provider key, so one class under two qualifiers gets two
    // separate instances in the same store.
    return if (vmParams.qualifier != null)
    {
        vmParams.qualifier.toString()
            .run {
                provider.get(this, vmParams.clazz.java)
            }
    } else
    {
        provider.get(vmParams.clazz.java)
    }
}

fun ActivityCheck.isActive() = isGranted()

internal fun qualifiedName(kClass: KClass<*>, qualifier: Qualifier?): String
{

    // For example, full name app.Foo with qualifier value main gives app.Foo::main. A null
    // qualifier or null value gives the name alone.
    return if(qualifier?.value  != null)
    {
        kClass.getFullName() + "::" + qualifier.value
    } else kClass.getFullName()
}


fun module(
    createdAtStart: Boolean = false,
    override: Boolean = false,
    moduleDeclaration: Module.() -> Unit,
): Module
{
    val module = Module(createdAtStart, override)

    // The declarations run here, so the module is filled before it is returned.
    moduleDeclaration(module)

    return module
}


fun named(name: String): StringQualifier = StringQualifier(name)


fun FragmentManager.addFragment(
    containerViewId: Int,
    fragment: Fragment,
    tag: String,
    enterAnim: Int,
    exitAnim: Int,
)
{
    // Removing and adding in one commit replaces any fragment already under the tag.
    beginTransaction().let { transaction ->

        findFragmentByTag(tag)?.let { transaction.remove(it) }

        // -1 for either animation keeps the default transition
        if (enterAnim != -1 && exitAnim != -1)
        {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.setCustomAnimations(enterAnim, exitAnim)
        }

        transaction.add(containerViewId, fragment, tag)

        transaction.commit()
    }
}


fun parametersOf(vararg parameters: Any?): DefinitionParameters
{
    // Six or more arguments throw. Zero to five are copied into a mutable list.
    if (parameters.size > 5)
        throw DefinitionParameterException("Can't build DefinitionParameters for more than 5 arguments")

    return DefinitionParameters(parameters.toMutableList())
}


fun <V : View> Array<V>.rotate(
    from: Float,
    to: Float,
): AnimatorSet
{
    val result = mutableListOf<Animator>()

    this.forEach {

        // Each view's duration comes from the platform medium animation time, and the set starts
        // at once.
        val animator = ObjectAnimator.ofFloat(it, "rotation", from, to)
            .apply { duration = it.context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }

        result.add(animator)
    }

    return AnimatorSet().apply {
        playTogether(result)
        start()
    }
}


fun BeanDefinition<*>.markAsViewModel() {
    properties["isViewModel"] = true
}


/**
 * Launches a coroutine within the lifecycle scope associated with this lifecycle owner.
 *
 * @param context The coroutine context to use.
 * @param start The coroutine start option.
 * @param block The suspending coroutine function to execute.
 * @return The [Job] instance for the launched coroutine.
 */
fun LifecycleOwner.launchLifecycleScope(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    return lifecycleScope.launch(context, start, block)
}


/**
 * Launches a coroutine within the view model scope associated with this view model.
 *
 * @param context The coroutine context to use.
 * @param start The coroutine start option.
 * @param block The suspending coroutine function to execute.
 * @return The [Job] instance for the launched coroutine.
 */
fun ViewModel.launchViewModelScope(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    return viewModelScope.launch(context, start, block)
}

/**
 *Measures the execution of code in milliseconds
 *@see [TimeSource.Monotonic] for information on monotonic clocks...
 *@param code the code to measure...
 *@return the total time it took to execute the code...
 **/

@ExperimentalTime
inline fun measureMillis(
    code: ()-> Unit,
): Double
{

    // The monotonic source ignores wall clock changes. If code throws, the exception propagates
    // and no time is returned.
    val timeMark = TimeSource.Monotonic.markNow()

    code()

    return timeMark.elapsedNow().toDouble(DurationUnit.MILLISECONDS)
}


// Suspends, then rethrows this exception from a thread of the default dispatcher
internal suspend fun Exception.suspendAndThrow(): Nothing
{
    suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
        Dispatchers.Default.dispatch(continuation.context) {
            continuation.intercepted().resumeWithException(this@suspendAndThrow)
        }
        // Returning this marker keeps the caller suspended until the dispatched block resumes it
        // with the exception, which is then raised at the suspension point.
        COROUTINE_SUSPENDED
    }
}


fun <V : View> Array<V>.scale(
    fromX: Float,
    toX: Float,
    fromY: Float,
    toY: Float,
    pivotX: Float = 0f,
    pivotY: Float = 0f,
)
{
    // With the default pivots of 0, views scale from their top-left corner.
    forEach {
        it.pivotX = pivotX
        it.pivotY = pivotY
    }

    val scaleXAnimators = map { view ->
        ObjectAnimator.ofFloat(view, "scaleX", fromX, toX)
            .apply { duration = view.context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }
    }

    val scaleYAnimators = map { view ->
        ObjectAnimator.ofFloat(view, "scaleY", fromY, toY)
            .apply { duration = view.context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }
    }

    // All X and Y animators start together. Nothing is returned, so callers cannot cancel the set.
    AnimatorSet().apply {
        playTogether((scaleXAnimators + scaleYAnimators).toList())
        start()
    }
}
