package com.solnetor.histopack;

/*
 * Placeholder class intended to trigger the generation of the binding classes.
 */
public class DataBindingTriggerClass
{
}
