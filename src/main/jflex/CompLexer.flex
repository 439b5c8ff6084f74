/*
 * The lexer of the model language (.als and .dals files).
 *
 * Every token is a java_cup.runtime.Symbol whose left/right hold the 1-based line and column of its
 * first character and whose value is:
 *   - a rfm.dynalloy.Pos for keywords and punctuation,
 *   - an ExprVar (text and position) for NAME,
 *   - an ExprConstant (NUMBER or STRING, with its position) for NUMBER and STRING.
 */
package rfm.dynalloyCompiler.parser;

import java_cup.runtime.Symbol;

import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.ast.ExprConstant;
import rfm.dynalloyCompiler.ast.ExprVar;

%%

%class CompLexer
%public
%cupsym CompSym
%cup
%unicode
%line
%column
%yylexthrow rfm.dynalloy.Err

%{
    /** The file being read; it goes into every Pos. */
    private String filename = "";

    /** Reads the model from a byte stream (UTF-8). */
    public CompLexer(java.io.InputStream in) {
        this(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Sets the file name that the positions of the following tokens carry. */
    public void setFilename(String filename) {
        this.filename = filename == null ? "" : filename;
    }

    /** The position of text, which starts at the current token's first character. */
    private Pos pos(String text) {
        int y = yyline + 1, x = yycolumn + 1;
        int y2 = y, x2 = x - 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                y2++;
                x2 = 0;
            } else {
                x2++;
            }
        }
        if (x2 < 1) x2 = 1;
        return new Pos(filename, x, y, x2, y2);
    }

    /** A token whose value is the position of text (a prefix of the current match). */
    private Symbol token(int id, String text) {
        return new Symbol(id, yyline + 1, yycolumn + 1, pos(text));
    }

    /** A token whose value is the position of the whole match. */
    private Symbol token(int id) {
        return token(id, yytext());
    }

    /** The token for the first word of a match "word [blanks] NAME": the name is given back. */
    private Symbol wordThenName(int id, String word) {
        yypushback(yylength() - word.length());
        return token(id, word);
    }

    /** The identifier at the end of a match "! name" or "not name". */
    private String trailingName() {
        String t = yytext();
        int i = t.length();
        while (i > 0 && !Character.isWhitespace(t.charAt(i - 1)) && t.charAt(i - 1) != '!') i--;
        return t.substring(i);
    }

    /** The index of a multiplicity keyword (1 some, 2 one, 3 lone), or 0 for none or "set". */
    private static int mult(String word) {
        if (word.equals("some")) return 1;
        if (word.equals("one")) return 2;
        if (word.equals("lone")) return 3;
        return 0;
    }

    /** The arrow tokens, indexed by [left multiplicity][right multiplicity]. */
    private static final int[][] ARROWS = {
        { CompSym.ARROW, CompSym.ANY_ARROW_SOME, CompSym.ANY_ARROW_ONE, CompSym.ANY_ARROW_LONE },
        { CompSym.SOME_ARROW_ANY, CompSym.SOME_ARROW_SOME, CompSym.SOME_ARROW_ONE, CompSym.SOME_ARROW_LONE },
        { CompSym.ONE_ARROW_ANY, CompSym.ONE_ARROW_SOME, CompSym.ONE_ARROW_ONE, CompSym.ONE_ARROW_LONE },
        { CompSym.LONE_ARROW_ANY, CompSym.LONE_ARROW_SOME, CompSym.LONE_ARROW_ONE, CompSym.LONE_ARROW_LONE }
    };

    /**
     * An arrow "[m] -> [n]" where the match may end with a name that is no multiplicity (given back).
     */
    private Symbol arrow() {
        String t = yytext();
        int a = t.indexOf("->");
        int left = a > 0 ? mult(t.substring(0, a).trim()) : 0;
        String rest = t.substring(a + 2);
        String word = rest.trim();
        int right = 0;
        if (word.equals("some") || word.equals("one") || word.equals("lone") || word.equals("set")) {
            right = mult(word);
        } else {
            yypushback(rest.length());
            t = t.substring(0, a + 2);
        }
        return token(ARROWS[left][right], t);
    }
%}

%eofval{
    return new Symbol(CompSym.EOF, yyline + 1, yycolumn + 1, new Pos(filename, yycolumn + 1, yyline + 1));
%eofval}

Blank      = [ \t\f\r\n]
Ident      = [A-Za-z][A-Za-z0-9_'\"$]*
Name       = {Ident} ("/" {Ident})*
Mult       = "some" | "one" | "lone" | "set"
NotOp      = ("!" {Blank}*) | ("not" {Blank}*)

%%

/* Blanks and comments */
{Blank}+                         { }
"//" [^\r\n]*                    { }
"--" [^\r\n]*                    { }
"/*" ~"*/"                       { }
"/*"                             { throw new ErrorSyntax(pos(yytext()), "This comment is never closed."); }

/* Arrows with multiplicities, and negated comparisons */
({Mult} {Blank}*)? "->" ({Blank}* {Ident})?   { return arrow(); }
("!" {Blank}*) {Ident}           { String w = trailingName(); if (w.equals("in")) return token(CompSym.NOT_IN); return wordThenName(CompSym.NOT, "!"); }
("not" {Blank}+) {Ident}         { String w = trailingName(); if (w.equals("in")) return token(CompSym.NOT_IN); return wordThenName(CompSym.NOT_KW, "not"); }
{NotOp} "="                      { return token(CompSym.NOT_EQUALS); }
{NotOp} "<"                      { return token(CompSym.NOT_LT); }
{NotOp} ">"                      { return token(CompSym.NOT_GT); }
{NotOp} ("<=" | "=<")            { return token(CompSym.NOT_LTE); }
{NotOp} ">="                     { return token(CompSym.NOT_GTE); }

/* Punctuation and operators */
"["                              { return token(CompSym.LBRACKET); }
"]"                              { return token(CompSym.RBRACKET); }
"("                              { return token(CompSym.LPAREN); }
")"                              { return token(CompSym.RPAREN); }
"{"                              { return token(CompSym.LBRACE); }
"}"                              { return token(CompSym.RBRACE); }
","                              { return token(CompSym.COMMA); }
":"                              { return token(CompSym.COLON); }
";"                              { return token(CompSym.SEMICOLON); }
"|"                              { return token(CompSym.BAR); }
"."                              { return token(CompSym.DOT); }
"/"                              { return token(CompSym.SLASH); }
"@"                              { return token(CompSym.AT); }
"?"                              { return token(CompSym.QUESTION); }
":="                             { return token(CompSym.ASSIGN); }
"!"                              { return token(CompSym.NOT); }
"#"                              { return token(CompSym.HASH); }
"~"                              { return token(CompSym.TILDE); }
"^"                              { return token(CompSym.CARET); }
"*"                              { return token(CompSym.STAR); }
"&"                              { return token(CompSym.AMPERSAND); }
"&&"                             { return token(CompSym.AND); }
"||"                             { return token(CompSym.OR); }
"+"                              { return token(CompSym.PLUS); }
"++"                             { return token(CompSym.PLUSPLUS); }
"-"                              { return token(CompSym.MINUS); }
"<:"                             { return token(CompSym.DOMAIN); }
":>"                             { return token(CompSym.RANGE); }
"="                              { return token(CompSym.EQUALS); }
"<"                              { return token(CompSym.LT); }
">"                              { return token(CompSym.GT); }
"<="                             { return token(CompSym.LTE); }
"=<"                             { return token(CompSym.LTE2); }
">="                             { return token(CompSym.GTE); }
"<=>"                            { return token(CompSym.IFF); }
"=>"                             { return token(CompSym.IMPLIES); }
"<<"                             { return token(CompSym.SHL); }
">>"                             { return token(CompSym.SHA); }
">>>"                            { return token(CompSym.SHR); }

/* Keywords (before names: a keyword wins a tie with a name of the same length) */
"abstract"                       { return token(CompSym.ABSTRACT); }
"all"                            { return token(CompSym.ALL); }
"and"                            { return token(CompSym.AND_KW); }
"as"                             { return token(CompSym.AS); }
"assert"                         { return token(CompSym.ASSERT); }
"but"                            { return token(CompSym.BUT); }
"check"                          { return token(CompSym.CHECK); }
"disj"                           { return token(CompSym.DISJ); }
"else"                           { return token(CompSym.ELSE); }
"enum"                           { return token(CompSym.ENUM); }
"exactly"                        { return token(CompSym.EXACTLY); }
"expect"                         { return token(CompSym.EXPECT); }
"extends"                        { return token(CompSym.EXTENDS); }
"fact"                           { return token(CompSym.FACT); }
"for"                            { return token(CompSym.FOR); }
"fun"                            { return token(CompSym.FUN); }
"iden"                           { return token(CompSym.IDEN); }
"iff"                            { return token(CompSym.IFF_KW); }
"implies"                        { return token(CompSym.IMPLIES_KW); }
"in"                             { return token(CompSym.IN); }
"Int"                            { return token(CompSym.SIGINT); }
"int"                            { return token(CompSym.INT); }
"let"                            { return token(CompSym.LET); }
"lone"                           { return token(CompSym.LONE); }
"module"                         { return token(CompSym.MODULE); }
"no"                             { return token(CompSym.NO); }
"none"                           { return token(CompSym.NONE); }
"not"                            { return token(CompSym.NOT_KW); }
"one"                            { return token(CompSym.ONE); }
"open"                           { return token(CompSym.OPEN); }
"or"                             { return token(CompSym.OR_KW); }
"pred"                           { return token(CompSym.PRED); }
"private"                        { return token(CompSym.PRIVATE); }
"run"                            { return token(CompSym.RUN); }
"seq"                            { return token(CompSym.SEQ); }
"set"                            { return token(CompSym.SET); }
"sig"                            { return token(CompSym.SIG); }
"some"                           { return token(CompSym.SOME); }
"String"                         { return token(CompSym.STRING_KW); }
"sum"                            { return token(CompSym.SUM); }
"this"                           { return token(CompSym.THIS); }
"univ"                           { return token(CompSym.UNIV); }
"fun/add"                        { return token(CompSym.FUN_ADD); }
"fun/sub"                        { return token(CompSym.FUN_SUB); }
"fun/mul"                        { return token(CompSym.FUN_MUL); }
"fun/div"                        { return token(CompSym.FUN_DIV); }
"fun/rem"                        { return token(CompSym.FUN_REM); }
"fun/min"                        { return token(CompSym.FUN_MIN); }
"fun/max"                        { return token(CompSym.FUN_MAX); }
"fun/next"                       { return token(CompSym.FUN_NEXT); }
"pred/totalOrder"                { return token(CompSym.TOTALORDER); }
"lurs"                           { return token(CompSym.LURS); }
"action"                         { return token(CompSym.ACTION); }
"program"                        { return token(CompSym.PROGRAM); }
"assertCorrectness"              { return token(CompSym.ASSERT_CORRECTNESS); }
"pre"                            { return token(CompSym.PRE); }
"post"                           { return token(CompSym.POST); }
"var"                            { return token(CompSym.VAR); }
"skip"                           { return token(CompSym.SKIP); }
"if"                             { return token(CompSym.IF); }
"while"                          { return token(CompSym.WHILE); }
"repeat"                         { return token(CompSym.REPEAT); }
"call"                           { return token(CompSym.CALL); }

/* Names, numbers and strings */
{Name}                           {
                                     String t = yytext();
                                     // "this/A" and "seq/Int" are the keyword, a slash and a name.
                                     if (t.startsWith("this/")) return wordThenName(CompSym.THIS, "this");
                                     if (t.startsWith("seq/")) return wordThenName(CompSym.SEQ, "seq");
                                     return new Symbol(CompSym.NAME, yyline + 1, yycolumn + 1, ExprVar.make(pos(t), t));
                                 }
[0-9]+                           {
                                     Pos p = pos(yytext());
                                     int n;
                                     try {
                                         n = Integer.parseInt(yytext());
                                     } catch (NumberFormatException e) {
                                         throw new ErrorSyntax(p, "The number " + yytext() + " is too large.");
                                     }
                                     return new Symbol(CompSym.NUMBER, yyline + 1, yycolumn + 1, ExprConstant.Op.NUMBER.make(p, n));
                                 }
\" ([^\"\\\r\n] | \\ [^\r\n])* \" {
                                     return new Symbol(CompSym.STRING, yyline + 1, yycolumn + 1,
                                             ExprConstant.Op.STRING.make(pos(yytext()), yytext()));
                                 }

/* Anything else is an error at that character */
[^]                              { throw new ErrorSyntax(pos(yytext()), "Syntax error at the " + yytext() + " character."); }
