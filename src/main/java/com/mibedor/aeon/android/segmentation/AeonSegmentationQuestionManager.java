/*
 * Builds the app's own segmentation questions on top of the base manager by appending to its
 * inherited segmentQuestions list. The constructor flag picks one of two sets: with true it adds
 * questions on parenthood, gender, ethnicity, store membership and age; with false it adds only
 * the dietary and vegetarian questions, which is the set the onboarding fragment builds. Each
 * question gets display text, a key, an array of segment names and the choice labels as trailing
 * arguments.
 */
package com.mibedor.aeon.android.segmentation;

import android.content.Context;

import com.mibedor.wander.segmentation.SegmentationQuestion;
import com.mibedor.wander.segmentation.SegmentationQuestionManager;

public class AeonSegmentationQuestionManager extends SegmentationQuestionManager {

    public AeonSegmentationQuestionManager(Context context, boolean forInstreams) {
        super(context, forInstreams);
        if (forInstreams) {
            // The segment names and the choice labels are listed in the same count and order,
            // three of each here, so edits must keep the two lists aligned.
            segmentQuestions.add(new SegmentationQuestion("Improve your feed. Do you have kids?",
                    "QUESTION_PARENT",
                    new String[]{"segment__parents",
                            "segment__baby_parents",
                            "segment__non-parents"},
                    "YES", "YES, INFANTS SPECIFICALLY", "NO"));
            segmentQuestions.add(new SegmentationQuestion("Improve your feed. Which are you? ",
                    "QUESTION_GENDER",
                    new String[]{"segment__males",
                            "segment__females"},
                    "MALE", "FEMALE"));
            segmentQuestions.add(new SegmentationQuestion("Improve your feed. Which are you?",
                    "QUESTION_RACE",
                    new String[]{"segment__malay",
                            "segment__chinese",
                            "segment__indian",
                            "segment__another_ethnicity"},
                    "MALAY", "CHINESE", "INDIAN", "ANOTHER ETHNICITY"));

            // The DialogPrompter's trigger answer "SADLY, NO" is spelled exactly like the second
            // choice label, so renaming one means renaming the other; it passes no title.
            segmentQuestions.add(new SegmentationQuestion("Do you have a Harbor Mart member card?",
                    "QUESTION_MEMBER",
                    new DialogPrompter("SADLY, NO", "Please talk to one of our friendly customer service staff to get one!", null),
                    new String[]{"segment__members", "segment__non-members"},
                    "YES", "SADLY, NO"));
            // Four segment names match the four age labels in order, from "BELOW 17" up to "ABOVE
            // 50".
            segmentQuestions.add(new SegmentationQuestion("May we ask your age?", "QUESTION_AGE",
                    new String[]{"segment__<17_year_olds",
                            "segment__18-34_year_olds",
                            "segment__35-49_year_olds",
                            "segment__>50_year_olds"},
                    "BELOW 17", "18 TO 34", "35 TO 49", "ABOVE 50"));
        } else {
            // This branch holds the two questions that onboarding shows one screen at a time.
            segmentQuestions.add(new SegmentationQuestion("What are your dietary requirements?",
                    "QUESTION_HALAL",
                    new String[]{"segment__halal_customers",
                            "segment__non-halal_customers"}, "HALAL", "NON-HALAL"));
            segmentQuestions.add(new SegmentationQuestion("Are you a vegetarian?",
                    "QUESTION_VEG",
                    new String[]{"segment__non-vegetarians",
                            "segment__vegetarians"},
                    "NO", "YES, ONLY VEGETARIAN"));
        }
    }
}
