/*
 * Stand-in for svg-android (not served by any registry here): a parser of SVG path data into an
 * android.graphics.Path. Commands M L H V C S Q T Z, absolute and relative, with implicit
 * repeats; an arc (A) is drawn as a line to its end point.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;

public class SVGParser {

    public static Path parsePath(String pathString) {
        return new PathParser(pathString).parse();
    }

    private static class PathParser {
        private final String s;
        private int pos;
        private final Path path = new Path();
        private float x, y, startX, startY, controlX, controlY;
        private char previous;

        PathParser(String s) {
            this.s = s;
        }

        Path parse() {
            char command = 0;
            while (true) {
                skipSeparators();
                if (pos >= s.length()) {
                    return path;
                }
                char c = s.charAt(pos);
                if (Character.isLetter(c) && c != 'e' && c != 'E') {
                    command = c;
                    pos++;
                } else if (command == 'M') {
                    command = 'L';
                } else if (command == 'm') {
                    command = 'l';
                } else if (command == 0 || command == 'Z' || command == 'z') {
                    throw new IllegalArgumentException("Bad path data at " + pos + ": " + s);
                }
                run(command);
                previous = command;
            }
        }

        private void run(char command) {
            boolean relative = Character.isLowerCase(command);
            float dx = relative ? x : 0, dy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = number() + dx;
                    y = number() + dy;
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    lineTo(number() + dx, number() + dy);
                    break;
                case 'H':
                    lineTo(number() + dx, y);
                    break;
                case 'V':
                    lineTo(x, number() + dy);
                    break;
                case 'C': {
                    float x1 = number() + dx, y1 = number() + dy, x2 = number() + dx, y2 = number() + dy;
                    cubicTo(x1, y1, x2, y2, number() + dx, number() + dy);
                    break;
                }
                case 'S': {
                    boolean follows = "CcSs".indexOf(previous) >= 0;
                    float x1 = follows ? 2 * x - controlX : x, y1 = follows ? 2 * y - controlY : y;
                    float x2 = number() + dx, y2 = number() + dy;
                    cubicTo(x1, y1, x2, y2, number() + dx, number() + dy);
                    break;
                }
                case 'Q': {
                    float x1 = number() + dx, y1 = number() + dy;
                    quadTo(x1, y1, number() + dx, number() + dy);
                    break;
                }
                case 'T': {
                    boolean follows = "QqTt".indexOf(previous) >= 0;
                    quadTo(follows ? 2 * x - controlX : x, follows ? 2 * y - controlY : y, number() + dx, number() + dy);
                    break;
                }
                case 'A':
                    for (int i = 0; i < 5; i++) {
                        number();
                    }
                    lineTo(number() + dx, number() + dy);
                    break;
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown path command " + command);
            }
        }

        private void lineTo(float toX, float toY) {
            path.lineTo(toX, toY);
            x = toX;
            y = toY;
        }

        private void cubicTo(float x1, float y1, float x2, float y2, float toX, float toY) {
            path.cubicTo(x1, y1, x2, y2, toX, toY);
            controlX = x2;
            controlY = y2;
            x = toX;
            y = toY;
        }

        private void quadTo(float x1, float y1, float toX, float toY) {
            path.quadTo(x1, y1, toX, toY);
            controlX = x1;
            controlY = y1;
            x = toX;
            y = toY;
        }

        private void skipSeparators() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
        }

        /** A number such as 10, -5, .5, 1e-3; "10-5" is two numbers and ".5.5" is two. */
        private float number() {
            skipSeparators();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            boolean dot = false;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isDigit(c)) {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else if ((c == 'e' || c == 'E') && pos > start) {
                    pos++;
                    if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                        pos++;
                    }
                } else {
                    break;
                }
            }
            if (start == pos) {
                throw new IllegalArgumentException("Number expected at " + pos + ": " + s);
            }
            return Float.parseFloat(s.substring(start, pos));
        }
    }
}
