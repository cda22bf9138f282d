// STAND-IN for net.cachapa.expandablelayout.ExpandableLayout (not served by the registry): a
// FrameLayout that shows its children at full size when expanded and takes no room when
// collapsed, animating between the two. Only the members and XML attributes the app uses:
// app:el_expanded, app:el_duration, android:orientation.
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.dravotec.wms2.R;

/**
 * Saves no instance state, so a recreated view falls back to app:el_expanded; the library's
 * ExpandableLayout keeps its expansion across recreation.
 */
public class ExpandableLayout extends FrameLayout {

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int duration = 300;
    private int orientation = VERTICAL;
    private float expansion;
    private int state;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
            duration = a.getInt(R.styleable.ExpandableLayout_el_duration, duration);
            expansion = a.getBoolean(R.styleable.ExpandableLayout_el_expanded, false) ? 1 : 0;
            orientation = a.getInt(R.styleable.ExpandableLayout_android_orientation, VERTICAL);
            a.recycle();
        }
        state = expansion == 0 ? State.COLLAPSED : State.EXPANDED;
    }

    /**
     * Only scales the measured size and leaves the view visible at zero size; the library also
     * sets a fully collapsed layout to GONE and applies el_parallax to the children, which this
     * stub never reads.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int largura = getMeasuredWidth();
        int altura = getMeasuredHeight();
        if (orientation == HORIZONTAL)
            largura = Math.round(largura * expansion);
        else
            altura = Math.round(altura * expansion);
        setMeasuredDimension(largura, altura);
    }

    public int getState() {
        return state;
    }

    /** True from the moment expand is called (also while it animates). */
    public boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void toggle(boolean animate) {
        if (isExpanded())
            collapse(animate);
        else
            expand(animate);
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == isExpanded())
            return;
        float alvo = expand ? 1 : 0;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate) {
            animar(alvo);
        } else {
            setExpansion(alvo);
        }
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void animar(final float alvo) {
        state = alvo == 1 ? State.EXPANDING : State.COLLAPSING;
        // Runs with ValueAnimator's default interpolator, where the library eases with
        // FastOutSlowInInterpolator.
        animator = ValueAnimator.ofFloat(expansion, alvo);
        animator.setDuration(duration);
        animator.addUpdateListener(va -> atualizar((float) va.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelado;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelado = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelado) {
                    animator = null;
                    setExpansion(alvo);
                }
            }
        });
        animator.start();
    }

    private void setExpansion(float valor) {
        state = valor == 0 ? State.COLLAPSED : State.EXPANDED;
        atualizar(valor);
    }

    private void atualizar(float valor) {
        expansion = valor;
        if (listener != null)
            listener.onExpansionUpdate(expansion, state);
        requestLayout();
    }
}
