/*
 * Plain holder of one riddle's data: its id, texts, answer, type, answer type, solution, hint,
 * image and whether the player solved it, read and written through getters and setters with no
 * checks of their own; getTextClean is the only member that derives a value.
 */
package norletro.game.com.Types;

public class Riddle {

    private int id;
    private String title;
    private String text;
    private String answer;
    private int type;
    private int answerType;
    private String solution;
    private String hint;
    private String image;
    private boolean resolved;

    /**
     * Filled by RiddleManager from res/raw/enigmes.xml.
     */
    public Riddle(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    /**
     * The text without its HTML tags, as the speech reads it.
     */
    public String getTextClean() {
        // Each tag becomes a space, then whitespace runs collapse and the ends are trimmed, so
        // "<b>Deux</b><br/>chats" gives " Deux  chats" and then "Deux chats"; unlike
        // SystemManager.removeHtmlTags, line breaks do not survive, and a text never set throws on
        // the first replaceAll.
        return text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

}
