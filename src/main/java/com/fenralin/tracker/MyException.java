/*
 * Plain data holder for three public strings: app, model and exception text.
 */
package com.fenralin.tracker;

class MyException {
    public String app;
    public String model;
    public String exception;
}
