package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-state view with one tinted image and two texts, each settable from XML attributes or the
 * setters below.
 */
public class EmptyPage extends LinearLayout {

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;

    /**
     * The constructor
     * @param context The calling context
     */
    public EmptyPage(Context context) {
        super(context);
        init(null, 0,context);
    }

    /**
     * The constructor
     * @param context The calling context
     * @param attrs The specified attributes
     */
    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0,context);
    }

    /**
     * The constructor
     * @param context The calling context
     * @param attrs The specified attributes
     * @param defStyle The style to use
     */
    public EmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle,context);
    }

    /**
     * Initialization
     * @param attrs The attributes
     * @param defStyle The style to use
     */
    private void init(AttributeSet attrs, int defStyle,Context context) {

        // Inflate the component
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below must come after it.
        inflater.inflate(R.layout.empty_page, this);

        imageView = (ImageView)findViewById(R.id.imageEmpty);
        // The tint is read from preferences only here, at construction; a color saved later does
        // not reach a page that already exists.
        imageView.setColorFilter(PreferencesNorralix.getColor(context));

        textView1 = (TextView)findViewById(R.id.textEmpty1);
        textView2 = (TextView)findViewById(R.id.textEmpty2);

        // Obtain the attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPage, defStyle, 0);

        // Obtain the img and set it
        Drawable img = a.getDrawable(R.styleable.EmptyPage_imageEmpty);
        // Attributes left out of the XML come back null, so the layout's own content is kept.
        if (img != null) {
            setImg(img);
        }
        String text1 = a.getString(R.styleable.EmptyPage_text1);
        if (text1 != null) {
            setTextView1(text1);
        }
        String text2 = a.getString(R.styleable.EmptyPage_text2);
        if (text2 != null) {
            setTextView2(text2);
        }

        // Free resources
        a.recycle();
    }

    /**
     * Sets the new img
     * @param champ The new img
     */
    public void setImg(Drawable champ) {

        // Assign the new img and force the component to redraw
        imageView.setImageDrawable(champ);
        invalidate();
        // The new content may change size, so a layout pass is requested as well as a redraw.
        requestLayout();
    }

    public void setTextView1(String Text1) {
        textView1.setText(Text1);
        // Force the component to redraw
        invalidate();
        requestLayout();
    }

    public void setTextView2(String Text2) {
        textView2.setText(Text2);
        // Force the component to redraw
        invalidate();
        requestLayout();
    }


}
