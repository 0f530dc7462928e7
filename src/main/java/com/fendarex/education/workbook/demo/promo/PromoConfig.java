/*
 * Holds one promo's settings: an id, up to two filters, up to three actions and an active flag.
 * The accessors store and return values without checks, so any field left unset stays null, or
 * false for the flag.
 */
package com.fendarex.education.workbook.demo.promo;

public class PromoConfig
{
    private String id;
    /**
     * Nothing here substitutes NoFilter for a missing filter; code reading these gets null unless
     * a filter was set.
     */
    private PromoFilter filter1;
    private PromoFilter filter2;
    private PromoAction action1;
    private PromoAction action2;
    private PromoAction action3;
    /**
     * False until setActive is called.
     */
    private boolean active;

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public PromoFilter getFilter1()
    {
        return filter1;
    }

    public void setFilter1( PromoFilter filter1 )
    {
        this.filter1 = filter1;
    }

    public PromoFilter getFilter2()
    {
        return filter2;
    }

    public void setFilter2( PromoFilter filter2 )
    {
        this.filter2 = filter2;
    }

    public PromoAction getAction1()
    {
        return action1;
    }

    public void setAction1( PromoAction action1 )
    {
        this.action1 = action1;
    }

    public PromoAction getAction2()
    {
        return action2;
    }

    public void setAction2( PromoAction action2 )
    {
        this.action2 = action2;
    }

    public PromoAction getAction3()
    {
        return action3;
    }

    public void setAction3( PromoAction action3 )
    {
        this.action3 = action3;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }
}
