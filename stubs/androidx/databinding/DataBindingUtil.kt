// Stand-in for androidx.databinding (DataBindingUtil.bind, ViewDataBinding), with no annotation
// processor. A binding class is a ViewDataBinding subclass with a public (View) constructor that
// finds its views by id under the root (the app's classes are in
// src/main/java/com/dravezo/challenge_math/databinding/). bind<T>(root) builds a T over that root;
// T comes from the call site (bind<X>(view), or the type the result is assigned to), so no tag or
// registry is needed and the layouts are plain layouts (no <layout> wrapper: aapt v1 does not
// process it).
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {
    inline fun <reified T : ViewDataBinding> bind(root: View): T? =
        T::class.java.getConstructor(View::class.java).newInstance(root)
}
