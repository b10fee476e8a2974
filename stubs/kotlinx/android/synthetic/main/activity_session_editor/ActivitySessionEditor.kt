// Stand-in for the Kotlin Android Extensions views of layout activity_session_editor
// (kotlinx.android.synthetic, made by a compiler plugin that this build has not): each view by its id.
package kotlinx.android.synthetic.main.activity_session_editor

import android.app.Activity
import android.view.View
import com.chinalwb.are.RichEditText
import com.chinalwb.are.RichToolbar
import com.norvinor.zhushou.R

val Activity.editText: RichEditText get() = findViewById(R.id.editText)

val Activity.editToolbar: RichToolbar get() = findViewById(R.id.editToolbar)

val Activity.editLayout: View get() = findViewById(R.id.editLayout)
