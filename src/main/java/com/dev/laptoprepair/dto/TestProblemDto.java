/*
 * List of problems under "result", each an integer id paired with its problem text.
 */
package com.dev.laptoprepair.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the problems reply.
 */
public class TestProblemDto {

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        /**
         * Boxed, so a missing id stays null.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("problem")
        @Expose
        private String problem;

        public Integer getId() {
            return id;
        }

        public String getProblem() {
            return problem;
        }
    }
}
