package io.dalberia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.dalberia.app.databinding.GroupLabelBinding;
import io.dalberia.app.databinding.GroupLabelBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import x260ky.m720gs.a2m0t.wz00h.R;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflateMakesTheLayoutsBindingWithItsViewsBound() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        GroupLabelBinding binding = DataBindingUtil.inflate(inflater, R.layout.group_label, parent, true);

        assertTrue(binding instanceof GroupLabelBindingImpl);
        assertSame(parent.getChildAt(0), binding.getRoot());
        assertSame(binding.getRoot().findViewById(R.id.labelText), binding.labelText);
        assertSame(binding.getRoot().findViewById(R.id.titleText), binding.titleText);
        binding.titleText.setText("Members");
        assertEquals("Members", ((TextView) parent.findViewById(R.id.titleText)).getText().toString());

        // The root is known as this binding's: bind and getBinding hand back the same object.
        assertSame(binding, DataBindingUtil.bind(binding.getRoot()));
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertSame(binding, DataBindingUtil.findBinding(binding.titleText));
    }

    @Test
    public void bindFindsTheBindingThroughTheRootsLayoutTag() {
        View root = inflater.inflate(R.layout.group_label, null, false);
        ViewDataBinding binding = DataBindingUtil.bind(root);
        assertTrue(binding instanceof GroupLabelBindingImpl);
        assertNotNull(((GroupLabelBinding) binding).labelText);

        // A view from a layout without data binding is refused.
        View plain = new TextView(RuntimeEnvironment.getApplication());
        assertThrows(IllegalArgumentException.class, () -> DataBindingUtil.bind(plain));
    }
}
