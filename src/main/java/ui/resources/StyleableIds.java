/*
 * Attribute-id arrays for two styleable views, each paired with index constants that give an
 * attribute's position in its array.
 */
package ui.resources;

public final class StyleableIds
{

    public static final int LoadingImageView[] = {
        2130968731, 2130968939, 2130968940
    };
    /**
     * Index constants address the array above: imageAspectRatio = 1 selects its second entry.
     */
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int SignInButton_buttonSize;
    public static final int SignInButton_colorScheme;
    public static final int SignInButton[];
    public static final int SignInButton_scopeUris = 2;

    /**
     * The SignInButton array and two of its indexes are assigned here; scopeUris = 2 selects the
     * third entry.
     */
    static 
    {
        SignInButton_buttonSize = 0;
        SignInButton_colorScheme = 1;
        SignInButton = (new int[] {
            2130968688, 2130968762, 2130969150
        });
    }
}
