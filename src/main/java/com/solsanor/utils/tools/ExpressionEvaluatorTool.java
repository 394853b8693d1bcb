/*
 * Evaluates a formula string to a double by recursive descent. evaluate builds a fresh Parser over
 * the text, which walks it once with a single cursor. Each grammar level calls the next tighter
 * one (expression, term, unary, power, primary), so precedence follows from how the calls nest.
 * Variables live in the outer object and are read by the Parser as names are met, so setVariable
 * must come before evaluate. Function calls parse their arguments as full expressions and hand the
 * values to callFunction.
 */
package com.solsanor.utils.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates arithmetic formulas such as "max_health + day * 0.5" with named variables.
 * Supports + - * / ^ (right-associative, binding tighter than unary minus, so -2^2 is -4),
 * parentheses, unary + and -, decimal numbers, variables, and the functions min, max, abs, sqrt,
 * pow, floor, ceil, round, log (natural) and exp. Names are case-sensitive. An unknown name or
 * bad syntax throws IllegalArgumentException.
 */
public class ExpressionEvaluatorTool {
    /**
     * Values are keyed by exact name, and setting a name again replaces its value.
     */
    private final Map<String, Double> variables = new HashMap<>();

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    public double evaluate(String expression) {
        if (expression == null) throw new IllegalArgumentException("Empty expression");
        // A new Parser per call, so the cursor starts at 0 and no state carries from one
        // evaluation to the next.
        Parser parser = new Parser(expression);
        double result = parser.parseExpression();
        // Without this trailing check, a prefix that parses would be accepted silently: "2 3"
        // reads 2, stops at the '3', and here throws Unexpected '3' at 2.
        parser.skipSpaces();
        if (parser.pos < expression.length()) {
            throw new IllegalArgumentException("Unexpected '" + expression.charAt(parser.pos) + "' at " + parser.pos + " in: " + expression);
        }
        return result;
    }

    private class Parser {
        private final String text;
        private int pos = 0;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        /**
         * Skips whitespace before testing, so spaces may sit between any two tokens but not inside
         * a number or name; the cursor moves only on a match.
         */
        boolean eat(char c) {
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        // expression = term (('+' | '-') term)*
        double parseExpression() {
            // Left-associative loop: 8 - 3 - 2 becomes (8 - 3) - 2 = 3.
            double value = parseTerm();
            while (true) {
                if (eat('+')) value += parseTerm();
                else if (eat('-')) value -= parseTerm();
                else return value;
            }
        }

        // term = unary (('*' | '/') unary)*
        double parseTerm() {
            double value = parseUnary();
            while (true) {
                // Plain double arithmetic, so dividing by zero gives Infinity or NaN rather than
                // an exception.
                if (eat('*')) value *= parseUnary();
                else if (eat('/')) value /= parseUnary();
                else return value;
            }
        }

        // unary = ('+' | '-') unary | power
        double parseUnary() {
            if (eat('+')) return parseUnary();
            if (eat('-')) return -parseUnary();
            return parsePower();
        }

        // power = primary ('^' unary)?
        double parsePower() {
            double base = parsePrimary();
            // The exponent is parsed as unary, which calls back into parsePower, so 2^3^2 is
            // 2^(3^2) = 512 and 2^-1 is 0.5.
            if (eat('^')) return Math.pow(base, parseUnary());
            return base;
        }

        // primary = number | name | name '(' args ')' | '(' expression ')'
        double parsePrimary() {
            skipSpaces();
            if (pos >= text.length()) throw new IllegalArgumentException("Unexpected end of: " + text);
            // Read after the whitespace skip above, so c is the first character of the token.
            char c = text.charAt(pos);
            if (eat('(')) {
                double value = parseExpression();
                if (!eat(')')) throw new IllegalArgumentException("Missing ')' in: " + text);
                return value;
            }
            if (Character.isDigit(c) || c == '.') return parseNumber();
            if (Character.isLetter(c) || c == '_') {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
                String name = text.substring(start, pos);
                // A name followed by '(' is always a call, even when a variable of that name is
                // set, and "max (1, 2)" with a space is a call too.
                if (eat('(')) {
                    List<Double> args = new ArrayList<>();
                    // An immediate ')' gives an empty list, which the argument-count checks in
                    // callFunction reject.
                    if (!eat(')')) {
                        do {
                            args.add(parseExpression());
                        } while (eat(','));
                        if (!eat(')')) throw new IllegalArgumentException("Missing ')' after arguments of " + name + " in: " + text);
                    }
                    return callFunction(name, args);
                }
                Double value = variables.get(name);
                if (value == null) throw new IllegalArgumentException("Unknown variable '" + name + "' in: " + text);
                return value;
            }
            // Reached for any other character, such as an operator where a value should start:
            // "*2" fails here at 0.
            throw new IllegalArgumentException("Unexpected '" + c + "' at " + pos + " in: " + text);
        }

        double parseNumber() {
            // Takes every run of digits and dots, so "1.2.3" is taken whole and then rejected by
            // parseDouble below as a bad number.
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            // Exponent part, only when digits follow ("2e3", "1.5e-2").
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                int mark = pos + 1;
                if (mark < text.length() && (text.charAt(mark) == '+' || text.charAt(mark) == '-')) mark++;
                // When no digit follows, pos stays before the 'e': "2e" yields 2 and leaves the
                // 'e' for evaluate's trailing check to reject.
                if (mark < text.length() && Character.isDigit(text.charAt(mark))) {
                    pos = mark;
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
                }
            }
            try {
                return Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad number '" + text.substring(start, pos) + "' in: " + text);
            }
        }

        double callFunction(String name, List<Double> args) {
            switch (name) {
                case "min":
                    return reduce(name, args, Math::min);
                case "max":
                    return reduce(name, args, Math::max);
                case "abs":
                    return Math.abs(one(name, args));
                case "sqrt":
                    return Math.sqrt(one(name, args));
                case "floor":
                    return Math.floor(one(name, args));
                case "ceil":
                    return Math.ceil(one(name, args));
                case "round":
                    // Math.round rounds halves up and returns a long that is widened back to
                    // double: round(2.5) is 3 and round(-2.5) is -2.
                    return Math.round(one(name, args));
                case "log":
                    return Math.log(one(name, args));
                case "exp":
                    return Math.exp(one(name, args));
                case "pow":
                    if (args.size() != 2) throw new IllegalArgumentException("pow takes 2 arguments in: " + text);
                    return Math.pow(args.get(0), args.get(1));
                default:
                    throw new IllegalArgumentException("Unknown function '" + name + "' in: " + text);
            }
        }

        double one(String name, List<Double> args) {
            if (args.size() != 1) throw new IllegalArgumentException(name + " takes 1 argument in: " + text);
            return args.get(0);
        }

        double reduce(String name, List<Double> args, java.util.function.DoubleBinaryOperator op) {
            if (args.isEmpty()) throw new IllegalArgumentException(name + " needs arguments in: " + text);
            double value = args.get(0);
            // Folds left: min(3, 1, 2) is min(min(3, 1), 2) = 1, and a single argument is returned
            // as is.
            for (int i = 1; i < args.size(); i++) value = op.applyAsDouble(value, args.get(i));
            return value;
        }
    }
}
