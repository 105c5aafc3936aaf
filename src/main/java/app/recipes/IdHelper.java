/*
 * Holds the app's colours as package-private static int constants in ARGB form, set out so that
 * each text colour sits next to the background it is drawn on. Every value is a compile-time
 * constant, so Java copies it into each class that reads it, and a change here only takes effect
 * once those classes are recompiled too. The class is abstract and has nothing besides the
 * constants, so it serves only as a namespace.
 */
package app.recipes;

/**
 * The app's colour palette (ARGB). RecipeUtils exposes these again to the screens. Each text
 * colour is readable on the colour it is drawn on: B and F on C, B on A, S on R, W on V, Y on X,
 * I on H, K on J, M on L, G over photos, odd and even text on odd and even steps, accent on
 * primary; B also shows as menu icons on primary. D and E are the favourite button off and on.
 */
abstract class IdHelper {

    static final int idA = 0xFFFDF0D5; // pale saffron: favourite backing, about nav
    static final int idB = 0xFF946426; // brown text, and menu icons on primary
    static final int idC = 0xFFFFF8EC; // cream background
    static final int idD = 0xFF9E9E9E; // favourite off: grey
    static final int idE = 0xFFD7263D; // favourite on: red
    static final int idF = 0xFF2B2B2B; // body text
    static final int idG = 0xFFFFFFFF; // labels over photos
    static final int idH = 0xFF2E7D32; // ingredients button
    static final int idI = 0xFFFFFFFF;
    static final int idJ = 0xFF1565C0; // method button
    static final int idK = 0xFFFFFFFF;
    static final int idL = 0xFF6A1B9A; // step-by-step button
    static final int idM = 0xFFFFFFFF;
    static final int idN = 0xFF795548;
    static final int idO = 0xFFBDBDBD;
    static final int idP = 0xFF607D8B;
    static final int idQ = 0xFFFFEB3B;
    static final int idR = 0xFFB23A12; // buy and review buttons
    static final int idS = 0xFFFFFFFF;
    static final int idT = 0xFF000000;
    static final int idU = 0xFFFFFFFF;
    static final int idV = 0xFF455A64; // restore button
    static final int idW = 0xFFFFFFFF;
    static final int idX = 0xFF00695C; // support buttons
    static final int idY = 0xFFFFFFFF;
    static final int idZ = 0xFF212121;

    /**
     * primaryColor and themeColor share one value but are separate constants, so changing one
     * leaves the other as it is; the same holds for accentColor and progressColor.
     */
    static final int primaryColor = 0xFF3E1408; // toolbar, status bar, tabs
    static final int accentColor = 0xFFFFC857; // icons and selected tab on primary
    static final int themeColor = 0xFF3E1408; // loading progress
    static final int progressColor = 0xFFFFC857; // step-by-step progress
    static final int oddStepColor = 0xFFFFE0B2;
    static final int evenStepColor = 0xFF5D4037;
    static final int oddTextColor = 0xFF3E2723;
    static final int evenTextColor = 0xFFFFFFFF;
}
