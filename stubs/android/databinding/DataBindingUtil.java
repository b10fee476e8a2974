// Stands in for the data-binding runtime's DataBindingUtil, which no registry serves: the entry a host inflates a
// binding layout through; the app's generated mapper turns the layout into its BindingImpl.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.zhushou.DataBinderMapperImpl;
import com.norvinor.zhushou.R;

public class DataBindingUtil {
    private static final DataBinderMapperImpl sMapper = new DataBinderMapperImpl();

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        return bind(attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root, layoutId);
    }

    /** The binding already made for this root, else a new one from the mapper. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        Object binding = root.getTag(R.id.dataBinding);
        return (T) (binding != null ? binding : sMapper.getDataBinder(null, root, layoutId));
    }
}
