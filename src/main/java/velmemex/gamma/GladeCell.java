package velmemex.gamma;

//--------------------------------------------------------------------------------------------------
public class GladeCell {
    //--------------------------------------------------------------------------------------------------
    public boolean explored;  //признак того, что мы уже знаем что в этой клетке
    /**
     * Holds the turn number of the last claim, so a cell claimed this turn is skipped by other
     * piglets and free again next turn.
     */
    public int shouldBeExplored;  //признак того, что кто-то недавно пытался узнать что в этой клетке
    /**
     * Overwritten on every observation, so zero after a visit means no growth rather than unknown.
     */
    public float growth;  //скорость роста пищи в клетке (0 = не знаем еще)
    public float count;  //кол-во пищи (0 = не знаем еще)
    /**
     * Compared against the current turn minus C_enemy_history, so only recent sightings count.
     */
    public int enemy;  //на каком ходу мы заметили тут противника


    //---------------
}
//--------------------------------------------------------------------------------------------------
