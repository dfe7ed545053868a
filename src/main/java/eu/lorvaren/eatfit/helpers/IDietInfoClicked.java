/*
 * Single-method callback interface that passes on a diet id.
 */
package eu.lorvaren.eatfit.helpers;

public interface IDietInfoClicked {

    void onDietInfoClicked(int dietId);
}
