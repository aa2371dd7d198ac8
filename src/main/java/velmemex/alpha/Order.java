/*
 * Orders a manager gives piglets: explore, draw from a well, or share energy.
 */
package velmemex.alpha;

/** -------------------------------------------------------
 * Распределение приказов
 --------------------------------------------------------- */

enum Order {
    EXPLORE,
    DRAWWELL,
    SHARE
}
