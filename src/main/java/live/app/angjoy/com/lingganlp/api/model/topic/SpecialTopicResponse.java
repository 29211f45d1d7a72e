/*
 * Response with a list of topics; getExercises, getItems and getTopics all return the one field,
 * so they never differ, and all give null until setExercises runs.
 */
package live.app.angjoy.com.lingganlp.api.model.topic;

import java.util.List;

import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.api.model.BaseModel;

public class SpecialTopicResponse extends BaseModel {

    private List<TopicGroup.Exercise> exercises;

    public List<TopicGroup.Exercise> getExercises() {
        return exercises;
    }

    public List<TopicGroup.Exercise> getItems() {
        return exercises;
    }

    public List<TopicGroup.Exercise> getTopics() {
        return exercises;
    }

    public void setExercises(List<TopicGroup.Exercise> exercises) {
        this.exercises = exercises;
    }
}
