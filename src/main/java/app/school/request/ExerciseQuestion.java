package app.school.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One exercise question as /app/queryAnwserList and /app/queryErrorTest send it: its kind, its
 * text with pictures and audio, and its answers (blanks), each with the choices, the right answer
 * and what the user put in. The kind codes are known under three sets of names (the question
 * factory's, {@link Type} for scoring and {@link KIND} for the PK).
 */
public class ExerciseQuestion implements Serializable {

    /**
     * Codes 1 to 7, the same numbers as Type and KIND. Code 5 is listening here but matching
     * there, so a changed code must change in all three sets.
     */
    public static int singleChoice() { return 1; }
    public static int multiChoice() { return 2; }
    public static int judge() { return 3; }
    public static int fillBlank() { return 4; }
    public static int listening() { return 5; }
    public static int pronunciation() { return 6; }
    public static int ordering() { return 7; }

    public static final class Type {
        public static int singleChoice() { return 1; }
        public static int multipleChoice() { return 2; }
        public static int judgment() { return 3; }
        public static int cloze() { return 4; }
        public static int matching() { return 5; }
        /** The answer is a number, the score itself (a read-aloud score). */
        public static int numeric() { return 6; }
        public static int sorting() { return 7; }
    }

    public static final class KIND {
        public static int singleChoice() { return 1; }
        public static int multipleChoice() { return 2; }
        public static int trueOrFalse() { return 3; }
        public static int fillInBlank() { return 4; }
        public static int matching() { return 5; }
        public static int givenAnswer() { return 6; }
        public static int ordering() { return 7; }
    }

    /** A picture or an audio clip of the question. */
    public static class Media implements Serializable {
        /**
         * Empty when the reply leaves it out.
         */
        private String url = "";

        public String getUrl() { return url; }
    }

    public static class Answer implements Serializable {
        private int id;
        private String content = "";
        private String analysis = "";
        private String correctAnswer = "";
        private String userAnswer = "";
        /**
         * The reply's key is isCorrect, not the field's name.
         */
        @SerializedName("isCorrect")
        private boolean correct;
        private ArrayList<ChoiceText> choices = new ArrayList<>();

        public static class ChoiceText implements Serializable {
            private String text = "";

            public String getText() { return text; }
            public void setText(String text) { this.text = text; }
        }

        public int getId() { return id; }
        /**
         * Same value as getId().
         */
        public int id() { return id; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getAnalysis() { return analysis; }
        public void setAnalysis(String analysis) { this.analysis = analysis; }
        public ArrayList<ChoiceText> getChoices() { return choices; }
        public String getCorrectAnswer() { return correctAnswer; }
        public String getUserAnswer() { return userAnswer; }
        public String userAnswer() { return userAnswer; }
        public void setUserAnswer(String userAnswer) { this.userAnswer = userAnswer; }
        /**
         * Appends to what is already there: "A" then "C" gives "AC".
         */
        public void appendAnswer(String text) { userAnswer = userAnswer + text; }
        public boolean isCorrect() { return correct; }
        public void setCorrect(boolean correct) { this.correct = correct; }
    }

    /**
     * Compared with the kind codes above.
     */
    private int type;
    private String content = "";
    private ArrayList<Media> images = new ArrayList<>();
    private ArrayList<Media> audios = new ArrayList<>();
    /**
     * One Answer per blank. replaceAnswers and presetAnswer go by position.
     */
    private ArrayList<Answer> answers = new ArrayList<>();

    public int getType() { return type; }
    /**
     * Same value as getType().
     */
    public int kind() { return type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    /** The sentence a read-aloud question asks for. */
    public String getSentence() { return content; }
    public ArrayList<Media> getImages() { return images; }
    public ArrayList<Media> getAudios() { return audios; }
    public ArrayList<Answer> getAnswers() { return answers; }
    public ArrayList<Answer> answers() { return answers; }

    /**
     * Gives this question's answers, in order, what the given ones hold; each keeps its id, right
     * answer and analysis, so it is still sent and scored (also against the PK opponent) as its own.
     */
    public void replaceAnswers(ArrayList<Answer> given) {
        // Stops at the shorter list. With 3 given and 2 own, the third given is dropped; with 2
        // given and 3 own, the third keeps its userAnswer.
        for (int i = 0; i < given.size() && i < answers.size(); i++) answers.get(i).userAnswer = given.get(i).userAnswer;
    }

    /**
     * The answer a question of the given-answer kind (read aloud) carries in itself: what its first
     * answer holds, a reading's score once it is read, and empty before, so that it is asked.
     */
    public String presetAnswer() { return answers.isEmpty() ? "" : answers.get(0).userAnswer; }
}
