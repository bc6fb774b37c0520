// Stand-in for ML Kit's subject segmenter options: whether subjects are reported, each with its
// confidence mask.
package com.google.mlkit.vision.segmentation.subject;

/**
 * Of ML Kit's builder choices only the per-subject confidence mask is kept, and the segmenter
 * reads just that flag.
 */
public class SubjectSegmenterOptions {
    final boolean subjectMasks;

    private SubjectSegmenterOptions(boolean subjectMasks) {
        this.subjectMasks = subjectMasks;
    }

    public static class Builder {
        private boolean subjectMasks;

        public Builder enableMultipleSubjects(SubjectResultOptions options) {
            subjectMasks = options.confidenceMask;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(subjectMasks);
        }
    }

    public static class SubjectResultOptions {
        final boolean confidenceMask;

        private SubjectResultOptions(boolean confidenceMask) {
            this.confidenceMask = confidenceMask;
        }

        public static class Builder {
            private boolean confidenceMask;

            public Builder enableConfidenceMask() {
                confidenceMask = true;
                return this;
            }

            public SubjectResultOptions build() {
                return new SubjectResultOptions(confidenceMask);
            }
        }
    }
}
