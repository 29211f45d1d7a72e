/*
 * Holds topic records as TopicGroup.Exercise, a Serializable bean whose lessons list starts empty
 * and non-null, so ExerciseParser can append to it without a null check. The outer TopicGroup has
 * no members and only namespaces Exercise. getLessons and getItems return the same live list, so a
 * change made through either shows in the topic and in anything it is passed or saved with.
 */
package live.app.angjoy.com.lingganlp.api.data;

import java.io.Serializable;
import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;

public class TopicGroup {

    /**
     * One topic. Type 1 is a single video, type 2 a topic list; state 1 is open, 2 closed and 3 not
     * yet open. It travels as the "topic_data" extra.
     */
    public static class Exercise implements Serializable {

        /**
         * Fixed at 1, so Java serialization will not reject objects saved by an earlier build
         * while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;
        private int id;
        private int type;
        private int state;
        private String title;
        private String memo;
        private String coverUrl;
        private String imageUrl;
        /**
         * Replaced wholesale by setLessons, which may leave it null.
         */
        private LinkedList<Lesson> lessons = new LinkedList<>();

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        /** The card image of the topics tab. */
        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        /** The banner and topic-page header image. */
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public LinkedList<Lesson> getLessons() {
            return lessons;
        }

        /**
         * Alias of getLessons; both hand back the same list object, not a copy.
         */
        public LinkedList<Lesson> getItems() {
            return lessons;
        }

        public void setLessons(LinkedList<Lesson> lessons) {
            this.lessons = lessons;
        }
    }
}
