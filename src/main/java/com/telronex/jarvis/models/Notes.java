package com.telronex.jarvis.models;

public class Notes {
}
