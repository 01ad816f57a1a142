// In place of the data binding compiler's class for layout fragment_dialog_start_play_on_player_offline (see androidx.databinding.DataBindingUtil).
package com.dravezo.challenge_math.databinding

import android.view.View
import android.widget.RadioGroup
import androidx.databinding.ViewDataBinding
import com.dravezo.challenge_math.R

class FragmentDialogStartPlayOnPlayerOfflineBinding(root: View) : ViewDataBinding(root) {
    val groupRdTime: RadioGroup = root.findViewById(R.id.group_rd_time)
    val groupRdDifficult: RadioGroup = root.findViewById(R.id.group_rd_difficult)
}
