/*
 * BaseModel subclass that adds only a list of Lesson objects; the list is null until setLessons is
 * called and is held by reference, not copied.
 */
package live.app.angjoy.com.lingganlp.model.tree;

import java.util.List;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class LessonGroup extends BaseModel {

    private List<Lesson> lessons;

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}
