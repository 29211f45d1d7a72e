/*
 * Response holding a list of Lesson records; the list is null until setList runs, and getLessons
 * returns it as is.
 */
package live.app.angjoy.com.lingganlp.api.model.ranking;

import java.util.List;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class ListResult extends BaseModel {

    private List<Lesson> list;

    public List<Lesson> getLessons() {
        return list;
    }

    public void setList(List<Lesson> list) {
        this.list = list;
    }
}
