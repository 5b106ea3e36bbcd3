/*
 * The texts of texts.str: SplashScreen loads the table and copies the entries it names into
 * the textN fields.
 */
package unnamed;

public final class GameText {

    /**
     * Stays null until a table is assigned; the textN fields are separate references, so replacing
     * an entry here leaves them unchanged.
     */
    public static String[] texts;

    /**
     * Each field is null until it is assigned, and Texts copies its fields once, so these must be
     * filled before Texts is first used.
     */
    public static String text0, text1, text2, text3, text4, text5, text6, text7, text8, text9;
    public static String text10, text11, text12, text13, text14, text15, text16, text17, text18, text32;
    public static String text33, text34, text35, text36, text40, text41, text42, text43, text44, text45;
    public static String text46, text47, text48, text49, text50, text51, text52, text53, text54, text55;
    public static String text56, text57, text58, text59, text60, text61, text62, text63, text64, text65;
    public static String text66, text67, text68, text69, text70, text71, text72, text73, text74, text75;
    public static String text76, text77, text78, text79, text80, text81, text82, text83, text84, text85;
    public static String text86, text87, text88, text89, text90, text91, text92, text93, text94, text96;
    public static String text97, text98, text99, text100, text101, text102, text113, text114, text115, text116;
    public static String text117, text118, text119, text120, text121, text122, text123, text124, text125, text126;
    public static String text127, text128, text129, text130, text131, text132, text133, text134, text135, text136;
    public static String text137, text138, text139, text140, text141, text142, text143, text144, text145, text146;
    public static String text147, text158, text159, text160, text161, text162, text163, text171, text172, text173;
    public static String text174, text175, text176, text177, text178, text183, text184, text185, text186, text187;
    public static String text188, text189, text190, text195, text196, text197, text198, text199, text200, text201;
    public static String text202, text203, text204, text205, text206, text207, text208, text209, text210, text211;
    public static String text212, text213, text214, text215, text216, text217, text218, text219, text220, text221;
    public static String text222, text223, text224, text225, text226, text227, text228, text229, text230, text265;
    public static String text266, text267, text271, text272, text273, text276, text281, text282, text283, text284;
    public static String text285, text286, text287, text288, text289, text290, text291, text292, text293, text294;
    public static String text295, text296, text297, text298, text299, text300, text301, text302, text303, text304;
    public static String text305, text306, text307, text308, text309, text310, text311, text312, text313, text314;
    /**
     * Activity's career menu takes labels from text320, text322 and text324 and descriptions from
     * text321 and text323.
     */
    public static String text315, text316, text317, text318, text319, text320, text321, text322, text323, text324;
    /**
     * text326 is the notice Activity shows for a competition with no rounds yet; text327 labels
     * its first menu entry and text328 describes it, while text329 to text334 feed its submenus.
     */
    public static String text325, text326, text327, text328, text329, text330, text331, text332, text333, text334;
    public static String text335, text336, text337, text338, text339, text340, text341, text342, text343, text344;
    public static String text345, text346, text347, text348, text349, text350, text351, text352, text353, text354;
    /**
     * For Activity: text355 and text356 label and describe its last menu entry, text357 is the
     * page shown once both lineups are done, text358 follows a save, text359 means no saved states
     * and text360 ends a season.
     */
    public static String text355, text356, text357, text358, text359, text360, text362, text363, text364, text365;
    public static String text366, text367, text368, text369, text370, text371, text372, text373, text374, text375;
}
