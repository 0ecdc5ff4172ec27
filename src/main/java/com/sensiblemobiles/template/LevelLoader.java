/*
 * Turns a text resource into a grid of rows by cols digits. Cells fill left to right, and each
 * newline moves on to the next row.
 */
package com.sensiblemobiles.template;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: one line a row, one digit a cell.
 */
public final class LevelLoader {

    public final int[][] load(String path, int cols, int rows) {
        int[][] matrix = new int[rows][cols];
        InputStream in = this.getClass().getResourceAsStream(path);
        try {
            int row = 0;
            int col = 0;
            int c;
            while ((c = in.read()) != -1) {
                // A carriage return or any other non-digit is skipped. Digits beyond cols or rows
                // are dropped, so short lines and missing rows leave zeros.
                if (c == '\n') {
                    ++row;
                    col = 0;
                } else if (c >= '0' && c <= '9' && row < rows && col < cols) {
                    matrix[row][col++] = c - '0';
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }
}
