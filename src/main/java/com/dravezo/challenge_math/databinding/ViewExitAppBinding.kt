// In place of the data binding compiler's class for layout view_exit_app (see androidx.databinding.DataBindingUtil).
package com.dravezo.challenge_math.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.dravezo.challenge_math.R

class ViewExitAppBinding(root: View) : ViewDataBinding(root) {
    val btnCancel: View = root.findViewById(R.id.btn_cancel)
    val btnExit: View = root.findViewById(R.id.btn_exit)
}
