/*
 * Named texts of the saved-careers menu and the live match, taken from GameText like Strings.
 */
package unnamed;

/**
 * Each field copies its GameText reference once, when this class is initialized, so Texts must be
 * first used after the GameText fields are filled; any field read as null then stays null, and a
 * later change to a GameText field does not reach these copies.
 */
public final class Texts {

    /**
     * The fields are not final, so code may point one at another text without changing GameText.
     */
    public static String menuLoad = GameText.text43;
    public static String menuDetails = GameText.text44;
    public static String menuDelete = GameText.text45;
    public static String menuHelp = GameText.text46;
    public static String menuExit = GameText.text47;
    public static String menuLoadHint = GameText.text48;
    public static String menuDetailsHint = GameText.text49;
    public static String menuDeleteHint = GameText.text50;
    public static String menuHelpHint = GameText.text51;
    public static String menuExitHint = GameText.text52;
    public static String detailsTitle = GameText.text53;
    public static String helpTitle = GameText.text54;
    public static String helpText = GameText.text55;
    public static String savesTitle = GameText.text56;
    public static String noSavesText = GameText.text57;
    public static String deleteTitle = GameText.text58;
    public static String overtimeLabel = GameText.text59;
    public static String overtimeRoundLabel = GameText.text60;
    public static String foulsLabel = GameText.text61;
    public static String skipPrompt = GameText.text62;
    public static String startOption = GameText.text63;
    public static String overtimeOption = GameText.text64;
    public static String deletedText = GameText.text66;
    public static String deleteFailedText = GameText.text67;
    public static String gameLabel = GameText.text68;
    public static String teamLabel = GameText.text69;
    public static String nextTurnOption = GameText.text70;
    public static String lineupOption = GameText.text71;
    public static String moreOption = GameText.text72;
    public static String noTicketsMessage = GameText.text73;
    public static String nameLabel = GameText.text74;
    public static String dateLabel = GameText.text75;
    public static String moreMessage = GameText.text76;
    public static String timeLabel = GameText.text78;
}
