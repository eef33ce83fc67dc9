/*
 * Holds an int array of colour values and a drawable resource id. The constructor is private, so
 * instances come only from builder(). ColorItemBuilde collects both values through chained calls,
 * and build() passes them on.
 */
package com.solvonix.third.party.bo;

public class ColorItem {
    private int[] color;
    private int drawableRes;

    public int[] getColor() {
        return color;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    private ColorItem(int[] color,
                      int drawableRes){
        this.color = color;
        this.drawableRes = drawableRes;
    }

    /**
     * build 方法
     */
    public static ColorItemBuilde builder(){
        return  new ColorItemBuilde();

    }
    /**
     * 静态内部类
     */

    public static class ColorItemBuilde {
        private int[] color;
        private int drawableRes;

        private ColorItemBuilde(){

        }
        public ColorItemBuilde color(int[] color){
            this.color = color;
            return this;
        }
        public ColorItemBuilde drawableRes(int drawableRes){
            this.drawableRes = drawableRes;
            return this;
        }
        /**
         * ColorItemBuilde 方法
         */
        public ColorItem build(){
            // Passes the builder's array reference on unchanged, so later edits to that array show
            // in the built item; an unset drawableRes stays 0.
            return  new ColorItem(this.color,this.drawableRes);
        }

    }
}
